/*
 * Passes an error response to the login manager's presenter, first its "msg" text through onToggle
 * and then the whole JSON through onAction.
 */
package app.ui;

import org.json.JSONObject;

public class ErrorResponseTask implements Runnable {
    public final JioPhoneLoginManager loginManager;
    public final JSONObject response;

    public ErrorResponseTask(JioPhoneLoginManager loginManager, JSONObject response) {
        this.loginManager = loginManager;
        this.response = response;
    }

    @Override
    public void run() {
        ActionListener listener = loginManager.presenter;
        if (listener != null) {
            try {
                // A missing "msg" key throws before onAction runs; the exception is printed and
                // onAction is never called.
                listener.onToggle(this.response.getString("msg"), "ERROR_EMPTY_RESPONSE", true);
                loginManager.presenter.onAction(this.response.toString(), "ERROR_EMPTY_RESPONSE");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
