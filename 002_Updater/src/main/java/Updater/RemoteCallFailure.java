package Updater;

/**
 * informs remote call failure - use type constants to tell between server and
 * app errors
 */
public class RemoteCallFailure extends Exception {
    
    private static final long serialVersionUID = 79218775536646204L;

    /** remote call failure due to a connection problem.*/
    public static final int CONNECTION_ERROR = 1;
    /** remote call failure due to a problem in the server. */
    public static final int SERVER_ERROR = 0;
    /** remote call failure due to a problem in the app itself.*/
    public static final int APP_ERROR = 2;

    /** failure description. */
    private String message;

    /**
     * failure type - one of CONNECTION_ERROR, SERVER_ERROR or APP_ERROR
     */
    private int type;

    /**
     * failure constructor with type and generic message
     *
     * @param type - one of CONNECTION_ERROR, SERVER_ERROR, APP_ERROR
     */
    public RemoteCallFailure(int type) {

        this.type = type;
        this.message = "";
        // Only SERVER_ERROR and CONNECTION_ERROR look up text. APP_ERROR and unknown types keep an
        // empty message.
        switch (type) {
        case SERVER_ERROR:
        	message = Resources.global.getString("ERROR_ZFO_SERVICES_COMMUNICATION");
            break;
        case CONNECTION_ERROR:
            message = Resources.global.getString("ERROR_ZFO_SERVICES_CONNECTION");
            break;
        default:
            break;
        }

    }

    /**
     * failure constructor with type and detailed message
     *
     * @param type - one of CONNECTION_ERROR, SERVER_ERROR, APP_ERROR
     * @param  message - error description
     */
    public RemoteCallFailure(int type, String message) {

        this.type = type;
        this.message = message;

    }

    /**
     * Returns this class's own field, which the superclass never receives. Throwable's
     * getLocalizedMessage and toString go through this method, so they show the same text.
     */
    public String getMessage() {

        return message;
    }

    /**
     * check if failure is related to a connection problem
     *
     * @return true if it is a connection failure
     */
    public boolean isConnectionError() {
        return this.type == CONNECTION_ERROR;
    }

    /**
     * check if failure
     * is related to a server problem
     *
     * @return true if the problem is known to be a server issue.
     */
    public boolean isServerError() {
        return this.type == SERVER_ERROR;
    }

    /**
     * check if failure is related to a problem
     * produced in the application
     *
     * @return true if the problem relates to the app
     */
    public boolean isAppError() {
        return this.type == APP_ERROR;
    }
}
