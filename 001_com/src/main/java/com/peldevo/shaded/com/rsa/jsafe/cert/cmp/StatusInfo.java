package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import com.peldevo.shaded.com.rsa.cryptoj.core.ArrayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * This class defines the values that indicate a <Status> structure.
 */
public class StatusInfo {
    private static final String nullInputMessage = "Input cannot be null";
    /**
     * Null unless a constructor that takes status strings was used; once set, it is a read-only
     * copy.
     */
    private List<String> statusStrings;
    /**
     * Null unless a constructor that takes failure info was used.
     */
    private EnumSet<FailureInfo> failureInfo;
    /**
     * Never null: every constructor either sets ACCEPTED or rejects a null status.
     */
    private Status status;

    /**
     * Creates an instance of the <code>StatusInfo</code> object with
     * default status set to ACCEPTED.
     */
    public StatusInfo() {
        // Only the status is set here; statusStrings and failureInfo stay null.
        status = Status.ACCEPTED;
    }

    /**
     * Creates an instance of the <code>StatusInfo</code> object with
     * the specified status.
     *
     * @param status A non-<code>null</code> status
     * @throws IllegalArgumentException if <code>status</code> is <code>null</code>
     */
    public StatusInfo(Status status) {
        if (status == null) {
            throw new IllegalArgumentException(nullInputMessage);
        }
        this.status = status;
    }

    /**
     * Creates an instance of the <code>StatusInfo</code> object with
     * the specified status and status strings.
     *
     * @param status A non-<code>null</code> status
     * @param statusStrings used to report back non-human presentable information
     * @throws IllegalArgumentException if <code>status</code> or
     *                                  <code>statusStrings</code> is <code>null</code>
     */
    public StatusInfo(Status status, List<String> statusStrings) {
        this(status);
        if (statusStrings == null) {
            throw new IllegalArgumentException(nullInputMessage);
        }
        // Copies the list before wrapping it, so later changes to the caller's list do not show
        // through. The getter hands out a read-only view.
        this.statusStrings = Collections.unmodifiableList(new ArrayList<String>(statusStrings));
    }

    /**
     * Creates an instance of the <code>StatusInfo</code> object with
     * the specified status and failure info.
     *
     * @param status A non-<code>null</code> status
     * @param failureInfo set of reasons why the request was rejected
     * @throws IllegalArgumentException if <code>status</code> or
     *                                  <code>failureInfo</code> is <code>null</code>
     */
    public StatusInfo(Status status, EnumSet<FailureInfo> failureInfo) {
        this(status);
        if (failureInfo == null) {
            throw new IllegalArgumentException(nullInputMessage);
        }
        // The set is stored as given and is not copied, so later changes to the caller's set are
        // visible through getFailureInfo.
        this.failureInfo = failureInfo;
    }

    /**
     * Creates an instance of the <code>StatusInfo</code> object with
     * the specified status, status strings and failure info.
     *
     * @param status A non-<code>null</code> status
     * @param statusStrings used to report back non-human presentable information
     * @param failureInfo set of reasons why the request was rejected
     * @throws IllegalArgumentException if <code>status</code>,
     *                                  <code>statusStrings</code>, or <code>failureInfo</code> is
     *                                  <code>null</code>
     */
    public StatusInfo(Status status, List<String> statusStrings, EnumSet<FailureInfo> failureInfo) {
        // Chaining checks status first, then statusStrings, then failureInfo. The first null found
        // throws, and the later arguments are not examined.
        this(status, statusStrings);
        if (failureInfo == null) {
            throw new IllegalArgumentException(nullInputMessage);
        }
        this.failureInfo = failureInfo;
    }

    /**
     * Gets the failure info.
     *
     * @return the failure info
     */
    public EnumSet<FailureInfo> getFailureInfo() {
        // Returns null when the instance was built without failure info.
        return failureInfo;
    }

    /**
     * Gets the status strings.
     *
     * @return the status strings
     */
    public List<String> getStatusString() {
        // Returns null when no status strings were supplied. Otherwise the list is unmodifiable,
        // and add or set throws UnsupportedOperationException.
        return statusStrings;
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Provides a string representation of the <code>StatusInfo</code>.
     *
     * @return a string representation of the <code>StatusInfo</code>
     */
    @Override
    public String toString() {
        // Prints the status and a newline, then the strings joined with no separator, then the set
        // in EnumSet form. For example, ACCEPTED with ["a","b"] and {BAD_ALG} gives "ACCEPTED", a
        // newline, then "ab[BAD_ALG]".
        StringBuffer sb = new StringBuffer();
        sb.append(status).append(ArrayUtil.NEWLINE);
        if (statusStrings != null) {
            for (String s : statusStrings) {
                sb.append(s);
            }
        }
        if (failureInfo != null) {
            sb.append(failureInfo);
        }
        return sb.toString();
    }

    /**
     * Status of the request.
     */
    public enum Status {
        /**
         * These constants carry no explicit numbers, unlike FailureInfo, so only their names and
         * declaration order identify them.
         */
        ACCEPTED, GRANTED_WITH_MOD, REJECTION, WAITING, REVOCATION_WARNING, REVOCATION_NOTIFICATION,
        KEY_UPDATE_WARNING
    };

    /**
     * Indicates why the message failed processing.
     */
    public enum FailureInfo {
        /**
         * The request cannot be handled with the message check algorithm chosen.
         */
        BAD_ALG(0),
        /**
         * Integrity checks failed in signing certificate or token.
         */
        BAD_MESSAGE_CHECK(1),
        /**
         * The request is not authorized or not honoured for other reasons.
         */
        BAD_REQUEST(2),
        /**
         * The transactionTime of the requesting message is either not recent
         * enough or too far in the future.
         */
        BAD_TIME(3),
        /**
         * Certificate identified in request not found in repository.
         */
        BAD_CERT_ID(4),
        /**
         * Submitted certificate or request does not satisfy the original requester or CA constraints.
         */
        BAD_DATA_FORMAT(5),
        /**
         * This requestors authority to perform the requested action could not be verified.
         */
        WRONG_AUTHORITY(6),
        /**
         * Certificate request is incorrect.
         */
        INCORRECT_DATA(7),
        /**
         * The requester did not supply a timestamp.
         */
        MISSING_TIME_STAMP(8),
        /**
         * The proof of possession failed.
         */
        BAD_POP(9),
        /**
         * The request passed all preconditions but the certificate has been revoked.
         */
        CERT_REVOKED(10),
        /**
         * The request passed all preconditions but the certificate has been confirmed.
         */
        CERT_CONFIRMED(11),
        /**
         * An integrity check failed.
         */
        WRONG_INTEGRITY(12),
        /**
         * An old request was sent to the CA.
         */
        BAD_RECIPIENT_NONCE(13),
        /**
         * A time cannot be provided before a requester asks for the time.
         */
        TIME_NOT_AVAILABLE(14),
        /**
         * Certificate policies or extensions requested by the user could not be satisfied
         * within the constraints of this operation.
         */
        UNACCEPTED_POLICY(15),
        /**
         * Certificate extensions requested by the user could not be satisfied within the
         * constraints of this operation.
         */
        UNACCEPTED_EXTENSION(16),
        /**
         * The recipient could not interpret the PKIFreeText string.
         */
        ADD_INFO_NOT_AVAILABLE(17),
        /**
         * The requester should retransmit a request with this new nonce.
         */
        BAD_SENDER_NONCE(18),
        /**
         * The requester should retransmit a request with this template.
         */
        BAD_CERT_TEMPLATE(19),
        /**
         * The signer of a requester message is not permitted to make this request.
         */
        SIGNER_NOT_TRUSTED(20),
        /**
         * Indicates that a transaction identifier is currently in-use.
         */
        TRANSACTION_ID_IN_USE(21),
        /**
         * The recipient did not recognize or could not handle the requested version of the PKI protocol.
         */
        UNSUPPORTED_VERSION(22),
        /**
         * The action has not been authorized.
         */
        NOT_AUTHORIZED(23),
        /**
         * Indicates that the recipient is known, but that it could not access appropriate internal
         * data to satisfy the request.
         */
        SYSTEM_UNAVAILABLE(24),
        /**
         * PKI request could not be processed.
         */
        SYSTEM_FAILURE(25),
        /**
         * Duplicate certTemplate and publicKey values.
         */
        DUPLICATE_CERT_REQ(26);
        /**
         * The number each constant is declared with. Today each number equals the constant's
         * position (0 to 26), so it matches ordinal(). Inserting or reordering constants would
         * break that match, but getIdentifier would still return the declared number.
         */
        private final int identifier;

        FailureInfo(int id) {
            identifier = id;
        }

        /**
         * Identifier associated with this failure info.
         *
         * @return The identifying number of this failure info
         */
        public int getIdentifier() {
            return identifier;
        }
    }

}
