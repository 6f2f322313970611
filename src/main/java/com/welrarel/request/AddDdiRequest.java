/*
 * JSON body with seven string fields. Its parent, BaseRequest, has no members. Jackson 1.x binds
 * each getter and setter to the key named in its annotation, so the m-prefixed field names never
 * appear in the JSON. Every field stays null until its setter is called.
 */
package com.welrarel.request;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

public class AddDdiRequest extends BaseRequest{
        private String mAccountNo;
        private String mAgentId;
        private String mApiToken;
        private String mDnis;
        private String mDestinationNumber;
        private String mPin;
        private String mPassword;
        
        /**
         * The annotation string, not the method name, sets the key: renaming the method leaves the
         * JSON unchanged, but changing the string changes the key.
         */
        @JsonGetter("accountNo")
        @JsonWriteNullProperties
        public String getAccountNo() {
			return mAccountNo;
		}
        @JsonSetter("accountNo")
        public void setAccountNo(String iAccountNo) {
			this.mAccountNo = iAccountNo;
		}
        @JsonGetter("agentId")
        @JsonWriteNullProperties
		public String getAgentId() {
			return mAgentId;
		}
        @JsonSetter("agentId")
		public void setAgentId(String iAgentId) {
			this.mAgentId = iAgentId;
		}
        @JsonGetter("apiToken")
        @JsonWriteNullProperties
		public String getApiToken() {
			return mApiToken;
		}
        @JsonSetter("apiToken")
		public void setApiToken(String iApiToken) {
			this.mApiToken = iApiToken;
		}
        @JsonGetter("dnis")
        @JsonWriteNullProperties
        public String getDnis() {
			return mDnis;
		}
        @JsonSetter("dnis")
		public void setDnis(String iDnis) {
			this.mDnis = iDnis;
		}
        @JsonGetter("destinationNumber")
        @JsonWriteNullProperties
		public String getDestinationNumber() {
			return mDestinationNumber;
		}
        @JsonSetter("destinationNumber")
		public void setDestinationNumber(String iDestinationNumber) {
			this.mDestinationNumber = iDestinationNumber;
		}
        @JsonGetter("pin")
        @JsonWriteNullProperties
		public String getPin() {
			return mPin;
		}
        @JsonSetter("pin")
		public void setPin(String iPin) {
			this.mPin = iPin;
		}
        @JsonGetter("password")
        @JsonWriteNullProperties
		public String getPassword() {
			return mPassword;
		}
        @JsonSetter("password")
		public void setPassword(String mPassword) {
			// The parameter has the same name as the field, so the this prefix is what makes the
			// assignment reach the field rather than the parameter.
			this.mPassword = mPassword;
		}
}
