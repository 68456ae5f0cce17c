package operation;

import param.OperationParam;

/**
 * An OperationParam with the outcome of running it.
 */
public class OperationItem<P extends OperationParam> {

    private final P param;
    private boolean success;

    public OperationItem(P param) {
        this.param = param;
    }

    public P getParam() {
        return param;
    }

    /**
     * Whether the work succeeded; false until it has run.
     */
    public boolean isSuccess() {
        return success;
    }

    void setSuccess(boolean success) {
        this.success = success;
    }
}
