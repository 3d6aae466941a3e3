/*
 * Encrypts and decrypts strings with DES under a string key, and carries the ciphertext as MIME
 * Base64 text. decrypt reverses encrypt when it is given the same key, and both methods return
 * null when one of the listed checked exceptions is caught.
 */
package belsavan.activeupload;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

public class DesCipher
{
    public DesCipher()
    {
    }

    public static String encrypt(String input, String key) {
      byte[] crypted = null;
      try {
        // Key bytes come from the platform default charset, and a key shorter than 8 bytes makes
        // init throw InvalidKeyException, which ends in a null result.
        SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "DES");
        // Only the algorithm is named, so the provider's default mode and padding apply, and
        // decrypt must request the same transformation string to match.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, skey);
        crypted = cipher.doFinal(input.getBytes("UTF8"));
        // The MIME encoder splits the output into CRLF-separated lines of 76 characters, which the
        // MIME decoder in decrypt skips.
        return Base64.getMimeEncoder().encodeToString(crypted);
      }
      catch (InvalidKeyException e) {}
      catch (NoSuchPaddingException e) {}
      catch (NoSuchAlgorithmException e) {}
      catch (BadPaddingException e) {}
      catch (IllegalBlockSizeException e) {}
      catch (UnsupportedEncodingException e) {}
      catch (IOException e) {}
      // Reached only after a caught exception, so callers must be ready for null.
      return null;
    }


    public static String decrypt(String input, String key) {
      byte[] output = null;
      String cleartext =null;
      try {
        SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, skey);
        // Unchecked errors, such as IllegalArgumentException from malformed Base64, are not caught
        // and propagate to the caller.
        byte[] cyphertext = Base64.getMimeDecoder().decode(input);
        output = cipher.doFinal(cyphertext);
        // Decoding as UTF8 mirrors encrypt, so non-ASCII text round-trips.
        cleartext = new String(output, "UTF8");
      }
      catch (InvalidKeyException e) {}
      catch (NoSuchPaddingException e) {}
      catch (NoSuchAlgorithmException e) {}
      catch (BadPaddingException e) {}
      catch (IllegalBlockSizeException e) {}
      catch (UnsupportedEncodingException e) {}
      catch (IOException e) {}

      return cleartext;
    }

}
