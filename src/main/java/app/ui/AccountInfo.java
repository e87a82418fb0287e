package app.ui;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AccountInfo {
    public String userName;
    public String email;
    public String token;
    public String lastName;
    public String accountId;
    public String profileId;
    public String region;
    public String countryCode;

    public String carrier;
    public String encryptedPhone;
    public String maskedPhone;

    public String getMaskedPhoneNumber(){
        DebugLog2.info("TAG", maskedPhone + "in getmaskedPhoneNumber");
        return this.maskedPhone;
    }
    public AccountInfo(String username, String email, String token, String lastName, String accountId,
                       String profileId, String countryCode, String region,String carrier, String encryptedPhone, String maskedPhone) {
        this.userName = username;
        this.email = email;
        this.token = token;
        this.lastName = lastName;
        this.accountId = accountId;
        this.profileId = profileId;
        this.countryCode = countryCode;
        this.region = region;
        this.carrier = carrier;
        this.encryptedPhone = encryptedPhone;
        this.maskedPhone = maskedPhone;
    }

    public String decryptPhone(){
        String resp = "";
        String encryptedData = this.encryptedPhone;
        if(encryptedData == null){
            return resp;
        }

        byte[] encryptedDataBytes = null;
        Cipher localCipher = JioTuneManager.cipher;
        try{
            if (SaavnUtils.encryptionMode == 2) {
                encryptedDataBytes = Base64.decode(encryptedData, Base64.DEFAULT);
            } else {
                encryptedDataBytes = Base64Helper.decode(encryptedData, 0);
            }

            if (JioTuneManager.cipher == null) {
                JioTuneManager.cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                SecretKeySpec myKey = new SecretKeySpec("KEY_HERE".getBytes(), "DES");
                JioTuneManager.cipher.init(2, myKey);
            }
            byte decryptedValue[] = JioTuneManager.cipher.doFinal(encryptedDataBytes);
            resp = new String(decryptedValue);

        } catch(Exception e){
            e.printStackTrace();
        }
        return resp;
    }

}
