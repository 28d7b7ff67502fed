package com.cylelor.mocehatstore.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The chat's AES encoding (MerchantMainActivity.getDecryptedText): AES/CBC/PKCS5Padding, the key
 * being the bytes of a SHA-256 hex string (32 characters: AES-256), the iv the bytes of the text
 * after "separator" (16 characters), the cipher text base64.
 */
public class CryptLib {

    private Cipher cipher;

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 text, cut to length characters.
     */
    public static String SHA256(String text, int length) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.length() > length ? hex.substring(0, length) : hex.toString();
    }

    /**
     * Key and iv bytes are cut or zero-padded to 32 and 16 bytes.
     */
    public String decrypt(String cipherText, String key, String iv) throws InvalidKeyException,
            UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 32), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(Arrays.copyOf(iv.getBytes("UTF-8"), 16));
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "UTF-8");
    }
}
