/*
 * Logs a driver in synchronously. It calls the v2 login endpoint with email and password, and on a
 * successful reply it stores the returned user in Auth and marks it logged in Realm through
 * UserRepository. call.execute blocks, so doLogin has to run off the main thread. Failures are
 * only logged and are not reported to the caller.
 */
package br.com.fenvanor.pocsantdriver.web.login;

import android.util.Log;

import br.com.fenvanor.pocsantdriver.models.Auth;
import br.com.fenvanor.pocsantdriver.models.User;
import br.com.fenvanor.pocsantdriver.repositories.UserRepository;
import br.com.fenvanor.pocsantdriver.web.WebService;
import br.com.fenvanor.pocsantdriver.web.objects.Login;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class LoginWebServiceHandler extends WebService {
    User user = new User();

    LoginWebInterface loginWebInterface;

    public LoginWebServiceHandler() {
        // retrofit is set by the WebService constructor, which finishes before this body runs.
        this.loginWebInterface = retrofit.create(LoginWebInterface.class);
    }

    public void doLogin(String email, String password) {
        this.makeLoginRequest(email, password);
    }

    private void makeLoginRequest(String email, String password) {
        Call<Login> call = this.loginWebInterface.loginv2(email, password);
        try {
            Response<Login> response = call.execute();

            Login login = response.body();
            // An unsuccessful reply leaves Auth and Realm unchanged.
            if (login.isSuccess()) {
                Auth.setUser(response.body().getUser());
                UserRepository.loginUser(response.body().getUser());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("USER LOGIN:", "ERRO NO LOGIN 3:", e);
        } catch (Exception ex){
            Log.e("USER LOGIN:", "ERRO NO LOGIN 4:", ex);
        }
    }
}
