/* Stand-in for the phone verification SDK (not served): its failure reasons and the state a verification reports. */
package ru.pelraro.libverify.api;

/** The verification service's answers. */
public interface VerificationApi {

    /** Why a verification failed, with a line for the user. */
    enum FailReason {
        OK("No error"),
        NOT_AVAILABLE("Phone verification is not available"),
        INCORRECT_PHONE_NUMBER("The phone number is wrong"),
        UNSUPPORTED_NUMBER("The phone number is not supported"),
        NO_NETWORK("No network"),
        NETWORK_ERROR("Network error"),
        RATELIMIT("Too many attempts"),
        GENERAL_ERROR("Verification failed"),
        INCORRECT_SMS_CODE("The code is wrong");

        public final String description;

        FailReason(String description) {
            this.description = description;
        }
    }

    /** Why a verification was given up. */
    enum CancelReason {
        CANCELLED_BY_USER
    }

    /** How the phone number was confirmed. */
    enum VerificationSource {
        SMS
    }

    /** Where a verification stands. */
    final class VerificationStateDescriptor {
        private final VerificationSource source;

        public VerificationStateDescriptor(VerificationSource source) {
            this.source = source;
        }

        public VerificationSource getSource() {
            return source;
        }
    }
}
