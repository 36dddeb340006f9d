/*
 * Builds one line of text from an operation result for logs or prompts, with the result's message
 * first and then each distinct error text.
 */
package kd.qmc.qcbd.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperationResult;

/**
 * Operation messages.
 */
public class OperationPrompt {

    /**
     * The message and all error texts of an operation result, joined with "; ".
     */
    public static String getOutErrMsgLog(OperationResult result) {
        if (null == result) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        String message = result.getMessage();
        if (null != message && !message.trim().isEmpty()) {
            parts.add(message);
        }
        List<String> errors = result.getAllErrorInfo();
        if (null != errors) {
            for (String error : errors) {
                // Blank errors and texts already gathered are skipped, so an error equal to the
                // message appears once; message "A" with errors "A", "B" gives "A; B".
                if (null != error && !error.trim().isEmpty() && !parts.contains(error)) {
                    parts.add(error);
                }
            }
        }
        return String.join("; ", parts);
    }
}
