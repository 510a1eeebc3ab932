/*
 * Declares one callback that receives a Context and the Intent delivered with it.
 */
package br.com.fenvanor.pocsantdriver.interfaces;

import android.content.Context;
import android.content.Intent;

public interface BootListener {

    void onBootCompleted(Context context, Intent intent);

}
