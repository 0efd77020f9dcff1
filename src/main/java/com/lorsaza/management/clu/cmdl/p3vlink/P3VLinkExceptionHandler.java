/*
 * Turns a failure into a result on a P3VLinkOperation. After the base handler runs, it takes the
 * root cause of the throwable and stores result code 3001 with the optional prefix line before the
 * root message. An operation must be set, by constructor or setOperation, before handle is called.
 */
package com.lorsaza.management.clu.cmdl.p3vlink;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;

public class P3VLinkExceptionHandler extends OperationExceptionHandler {
    public String toString() {
        return super.toString();
    }

    private P3VLinkOperation op = null;
    String prefix = "";

    /**********
     * Creates a new <code>P3VLinkExceptionHandler</code> instance.
     *
     * @param operation a <code>P3VLinkOperation</code> value
     */
    public P3VLinkExceptionHandler(P3VLinkOperation operation) {
        op = operation;
    }

    /**********
     * Creates a new <code>P3VLinkExceptionHandler</code> instance.
     */
    public P3VLinkExceptionHandler() {
        this(null);
    }

    public final void setOperation(P3VLinkOperation oper) {
        op = oper;
    }

    public void setPrefix(String msg) {
        // The newline is appended here so the prefix sits on its own line above the root message;
        // the default empty prefix adds nothing.
        prefix = msg + '\n';
    }

    /* (non-Javadoc)
     * @see com.lorsaza.management.clu.operation.OperationExceptionHandler#handle(java.lang.Throwable)
     */
    public void handle(Throwable t) {
        super.handle(t);
        Throwable t1 = Exceptions.getRoot(t);

        op.setResult(3001, prefix +
                t1.getMessage());
    }

}
