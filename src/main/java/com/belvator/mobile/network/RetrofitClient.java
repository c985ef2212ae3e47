/*
 * Builds one Gson-backed Retrofit instance and its API proxy in the static initializer, on the
 * first use of the class, and hands both out through static getters. Callers therefore share one
 * client and never call setup themselves.
 */
package com.belvator.mobile.network;

import com.belvator.mobile.service.BelvatorService;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static API REST_CLIENT;
    private static Retrofit retrofit;

    static {
        setupRestClient();
    }

    public static API get() {
        return REST_CLIENT;
    }

    private static void setupRestClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Retrofit's builder rejects a base URL without a trailing slash, so one is appended
        // before relative paths such as member/entrance/authenticate are resolved against it.
        retrofit = new Retrofit.Builder()
                .baseUrl(BelvatorService.BASE_URL + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        REST_CLIENT = retrofit.create(API.class);
    }

    public static Retrofit getRetrofitInstance() {
        return retrofit;
    }
}
