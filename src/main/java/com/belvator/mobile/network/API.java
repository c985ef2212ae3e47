/*
 * Retrofit service contract: loginUser posts a PojoUserLogin as the JSON body to the authenticate
 * endpoint and parses the reply into the same type.
 */
package com.belvator.mobile.network;

import com.belvator.mobile.network.pojo.PojoUserLogin;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface API {

    @POST("member/entrance/authenticate")
    Call<PojoUserLogin> loginUser(@Body PojoUserLogin body);
}
