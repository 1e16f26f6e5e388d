package com.evsaria.aspm.utils;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

// A drawn stroke together with the matrix and paint it was drawn with

public class StrokeRecord {
    Path path ;
    Matrix matrix;
    Paint paint;

    /**
     * Copies the path, matrix and paint, so later resets or changes to the view's live objects
     * leave this stroke unchanged.
     */
    public StrokeRecord(Path path, Matrix matrix, Paint paint) {
        this.path = new Path(path);
        this.matrix = new Matrix(matrix);
        this.paint = new Paint(paint);
    }

    public Path getPath() {
        return path;
    }
    public Matrix getMatrix() {
        return matrix ;
    }


    public Paint getPaint() {
        return paint;
    }
}
