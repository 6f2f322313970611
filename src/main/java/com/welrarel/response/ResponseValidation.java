/*
 * Turns a finished request's ResponseObject into a ValidateState that callers branch on.
 * validateResponse first checks for a transport failure and picks a user message by searching the
 * exception text. Otherwise it casts the payload to BaseResponse and maps its numeric status code
 * to flags. Any exception on the way, such as a null exception message or a payload that is not a
 * BaseResponse, is reported as a connection failure.
 */
package com.welrarel.response;

import com.welrarel.requesttask.ResponseObject;

public class ResponseValidation {

    public static final int Success = 0;
    public static final int Page_Error = 1;
    public static final int Api_Token_Error_Start_Code = 201;
    public static final int NewVersionArrivedError = 600;

    public static String CONNECTION_FAILED_MSG = "Could not Connect, please check your wireless or phone connection";
    public static String SERVER_DOWN_MSG = "simplecall is temporarily unavailable. Please try again soon.";
    public static String OTHER_CONNECTION_MSG = "simplecall is temporarily unavailable. Please try again soon.";

    public ValidateState validateResponse(ResponseObject result) {
        ValidateState state = new ValidateState();

        try {


            if (result.getStatus() == false) {
                state.setClientOccurred(true);
                // The phrases are tested in order, so a message containing both gets the
                // connection-failed text.
                if (result.getException().getMessage().contains("Communication Error")) {
                    state.setClientErrorMsg(CONNECTION_FAILED_MSG);
                } else if (result.getException().getMessage().contains("Internal Connector Error")) {
                    state.setClientErrorMsg(SERVER_DOWN_MSG);

                } else {
                    state.setClientErrorMsg(OTHER_CONNECTION_MSG);

                }
                return state;

            }

            // Reached only when the status is true. A null payload throws on the next call and
            // ends up in the catch block.
            BaseResponse response = (BaseResponse) result.getData();

            int code = response.getStatusCode();

            // Any code other than 0, 1 and 201 leaves every flag at its default, 600 included, so
            // such a reply reads like success.
            switch (code) {

                case Success:

                    break;

                case Page_Error:

                    // For a page error the id is the code itself, 1, and the server's status
                    // message is copied for display.
                    state.setPageErrorId(code);
                    state.setPageErrorOccured(true);
                    state.setPageErrorMsg(response.getStatusMsg());

                    break;

                case Api_Token_Error_Start_Code:
                    state.setTokenExpired(true);
                    break;

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            state.setClientOccurred(true);
            state.setClientErrorMsg(CONNECTION_FAILED_MSG);

        }


        return state;

    }


}
