package cn.org.bjca.signet;

/** A failure of the signing module whose message is shown to the user. */
public class SignetException extends Exception {

    public SignetException(String message) {
        super(message);
    }
}
