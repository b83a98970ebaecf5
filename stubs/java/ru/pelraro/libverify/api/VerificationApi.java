/* Stand-in for the phone verification SDK (not served): its failure reasons and the state a verification reports. */
package ru.pelraro.libverify.api;

/** The verification service's answers. */
public interface VerificationApi {

    /** Why a verification failed, with a line for the user. */
    enum FailReason {
        NOT_AVAILABLE("Phone verification is not available"),
        INCORRECT_SMS_CODE("The code is wrong");

        public final String description;

        FailReason(String description) {
            this.description = description;
        }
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
