/*
 * Declares two form-encoded Retrofit login calls that send email and password as fields. One posts
 * to drivers/login and the other to drivers/v2/login, and both are answered with a Login object.
 */
package br.com.fenvanor.pocsantdriver.web.login;

import br.com.fenvanor.pocsantdriver.web.objects.Login;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginWebInterface {
    @FormUrlEncoded
    @POST("drivers/login")
    Call<Login> login(@Field("email")String email, @Field("password")String password);

    @FormUrlEncoded
    @POST("drivers/v2/login")
    Call<Login> loginv2(@Field("email")String email, @Field("password")String password);
}
