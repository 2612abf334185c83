package unnamed;

/**
 * The command listener of CommandProcessor: appsync and appauth results, a blocked version and an
 * optional upgrade.
 */
public interface CommandResultListener {

    /** appsync: status 1 done, 2 failed (error set). */
    public void onCommandResult(Object request, int status, Exception error);

    /** appauth: state 3 done (data is the avp Hashtable), 4 failed (data is the error text). */
    public void onCommandResult(Object request, int state, Object data, Exception error);

    /** The app's version is listed in blockedvers. */
    public void onBlocked();

    /** A newer version exists; data is the avp Hashtable to go on with. */
    public void onConfig(Object request, Object data);

}
