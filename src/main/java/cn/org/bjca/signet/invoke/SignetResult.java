package cn.org.bjca.signet.invoke;

/** The outcome of a SignetReqBuilder call: code 0 with the result text, or an error code with its message. */
public class SignetResult {
    private final int code;
    private final String result;

    public SignetResult(String result) {
        this(0, result);
    }

    public SignetResult(int code, String result) {
        this.code = code;
        this.result = result;
    }

    public int getCode() { return code; }

    public String getResult() { return result; }
}
