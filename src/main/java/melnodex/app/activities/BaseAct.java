/*
 * Base activity that lets a single call close every open screen at once. Each instance registers
 * for the exit broadcast while it is alive, and closeAllBeforActs sends that broadcast. It also
 * reports resume and pause to TCAgent.
 */
package melnodex.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tendcloud.tenddata.TCAgent;

public class BaseAct extends FragmentActivity {
    public BaseAct.ExitAllBroadCast exitAllBroadCast;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.exitAllBroadCast = new BaseAct.ExitAllBroadCast();
        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction("com.kg.exit.broadcast");
        // Registered here and unregistered in onDestroy, so the receiver spans the activity's
        // whole life.
        this.registerReceiver(this.exitAllBroadCast, statusIntentFilter);
    }

    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.exitAllBroadCast);
    }

    /**
     * The sender is registered too, so it finishes as well unless its isclose returns false.
     */
    protected void closeAllBeforActs() {
        Intent myIntent = new Intent();
        myIntent.setAction("com.kg.exit.broadcast");
        this.sendBroadcast(myIntent);
    }

    /**
     * Subclasses return false to stay open when the exit broadcast arrives.
     */
    protected boolean isclose() {
        return true;
    }

    class ExitAllBroadCast extends BroadcastReceiver {
        ExitAllBroadCast() {
        }

        public void onReceive(Context context, Intent intent) {
            if (BaseAct.this.isclose()) {
                BaseAct.this.finish();
            }

        }
    }
}
