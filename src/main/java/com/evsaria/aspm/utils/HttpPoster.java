/*
 * Sends form-encoded POST requests through an OkHttp client with 45-second connect, write and read
 * timeouts and parses each reply as JSON. postFormJson escapes quotes in the parameter values in
 * place, then posts them via postForm on a fresh HttpPoster; any send or parse failure is printed
 * and yields null.
 */
package com.evsaria.aspm.utils;

import com.evsaria.aspm.model.KeyValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class HttpPoster {

    private OkHttpClient httpClient;
    public HttpPoster(){
        this.httpClient=new OkHttpClient.Builder()
        .connectTimeout(45, TimeUnit.SECONDS)
        .writeTimeout(45, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .build();
    }
    private String postForm(String url, ArrayList<KeyValue> parameters) throws IOException {
         FormBody.Builder formBody=new FormBody.Builder();
         for(int i=0;i<parameters.size();i++){
             formBody.add(parameters.get(i).getKey(), parameters.get(i).getValue());
         }

        Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();

        // Blocks until the reply arrives; a missing body throws NullPointerException, and string()
        // reads the whole body.
        return Objects.requireNonNull(this.httpClient.newCall(request).execute().body()).string();
        
    }

    public JSONObject postFormJson(String url, ArrayList<KeyValue> parameters) {
        // Rewrites the caller's KeyValue objects, so `it's "x"` becomes `it\'s \"x\"`; a value
        // that throws is printed and left unchanged.
        for(int i=0;i<parameters.size();i++){
            try{
                parameters.get(i).setValue(parameters.get(i).getValue()
                        .replace("\"", "\\\"")
                        .replace("'", "\\'"));
            }catch(Exception ex){
                ex.printStackTrace();
            }


        }
        try{
            return  new JSONObject(new HttpPoster().postForm(url,parameters));
        }catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

}
