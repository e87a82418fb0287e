/*
 * Holds the state of a mobile-number login as plain public fields that callers read and write
 * directly. The constructor sets only the login type.
 */
package app.ui;

public class MobileLoginInfo {
    public String enteredMobileNumber;
    public String idToken;
    public String session;
    public String firebaseResMobileNumber;
    public String identifier;
    public String correlationId;
    public int remainingOtpAttempts;
    public byte loginType;
    public String otpDuration;
    public int requestCode;
    public String otp;
    /**
     * Every other field starts as null or 0 until it is assigned.
     */
    public MobileLoginInfo(byte loginType){
        this.loginType=loginType;
    }

    @Override
    public String toString() {
        // Lists every field except loginType; a string that is unset prints as null.
        return "MobileLoginInfo{" +
                "requestCode=" + requestCode +
                ", enteredMobileNumber='" + enteredMobileNumber + '\'' +
                ", idToken='" + idToken + '\'' +
                ", session='" + session + '\'' +
                ", firebaseResMobileNumber='" + firebaseResMobileNumber + '\'' +
                ", identifier='" + identifier + '\'' +
                ", correlationId='" + correlationId + '\'' +
                ", remainingOtpAttempts=" + remainingOtpAttempts +
                ", otpDuration='" + otpDuration + '\'' +
                ", otp='" + otp + '\'' +
                '}';
    }

}
