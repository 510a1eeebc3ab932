/*
 * Base class for the network handlers. It reads the API base URL from the manifest meta-data key
 * baseUrlApi and uses it for a Retrofit client with Gson conversion and for a socket.io socket.
 * The socket is created in an instance initializer, which runs before the constructor, so the
 * constructor can connect it. Subclasses create their Retrofit interfaces from the protected
 * retrofit field and send socket events through emitEvent.
 */
package br.com.fenvanor.pocsantdriver.web;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import br.com.fenvanor.pocsantdriver.SantDriverApplication;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebService {
    protected Retrofit retrofit;

    protected Socket mSocket;
    {
        try {
            mSocket = IO.socket(this.getBaseUrl());
        } catch (URISyntaxException e) {
            Log.w("Socket Fail:", e);
        }
    }

    public WebService() {
        retrofit = new Retrofit.Builder()
                .baseUrl(this.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        mSocket.connect();
    }

    public String getBaseUrl() {
        Context context = SantDriverApplication.getAppContext();
        String baseUrl = null;

        // If the package lookup throws, the exception is swallowed and null is returned.
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            baseUrl = applicationInfo.metaData.getString("baseUrlApi");
        } catch (PackageManager.NameNotFoundException e) {
        }

        return baseUrl;
    }

    /**
     * Opens the socket before every emit, so callers do not need to connect first.
     */
    public void emitEvent(String channel, Object object) {
        mSocket.open();
        mSocket.emit(channel, object);
    }
}
