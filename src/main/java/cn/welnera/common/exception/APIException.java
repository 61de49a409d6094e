package cn.welnera.common.exception;

/**
 * 接口异常。携带错误码与错误信息，或包装其他异常。
 */
public class APIException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    /**
     * 错误码
     */
    private final String code;

    /**
     * 包装其他异常，保留原因与信息。
     *
     * @param cause 原因
     */
    public APIException(Throwable cause) {
        // The cause must not be null, because its message is read here and becomes this
        // exception's message.
        super(cause.getMessage(), cause);
        // Wrapped exceptions carry no error code, so getCode() returns null for them.
        this.code = null;
    }

    /**
     * @param code    错误码
     * @param message 错误信息
     */
    public APIException(String code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * 返回 错误码
     */
    public String getCode() {
        return code;
    }
}
