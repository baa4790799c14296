/*
 * Keeps one Retrofit instance, built lazily for whatever Const.BASE_URL holds at that moment; both
 * methods lock the class, so a reset and a rebuild never interleave.
 */
package com.jalvono.axpert.Network;

import com.jalvono.axpert.utils.Const;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for Const.BASE_URL, made on first use after each reset.
 */
public class RetroFitClient {
    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        // Null only before first use or after a reset.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Const.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static synchronized void resetRetrofitInstance() {
        retrofit = null;
    }
}
