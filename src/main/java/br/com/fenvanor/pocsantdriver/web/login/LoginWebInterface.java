package br.com.fenvanor.pocsantdriver.web.login;

import br.com.fenvanor.pocsantdriver.web.objects.Login;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoginWebInterface {
    @POST("drivers/login")
    Call<Login> login(@Query("email")String email, @Query("password")String password);

    @POST("drivers/v2/login")
    Call<Login> loginv2(@Query("email")String email, @Query("password")String password);
}
