/*
 * Callbacks that ContentService.init hands to CommandProcessor together with the command-result
 * listener.
 */
package unnamed;

public interface ResponseListener {

    public void onEvent(Object req, int code, String channelId, Object data);

    public void onResult(Object req);

    public void onStatus(Object req, int status);

    public void onFinish();

}
