package SourceFile;

import com.twmacinta.util.MD5;

// Für HMAC-MD5 Verfahren
public class HmacMd5 {

   /**
    * HMAC-MD5 with a 64-byte block. Keys longer than 64 bytes are first replaced by their 16-byte
    * digest. Shorter keys are padded with zeros, because new byte arrays start zeroed. Returns the
    * outer digest as hex.
    */
   public static String computeHmac(String key, String challenge) {
      byte[] keyBytes = key.getBytes();
      // Key speziell aufbereiten: zu lange Keys werden gehasht
      if(keyBytes.length > 64) {
         MD5 md5 = new MD5();
         md5.Init();
         md5.Update(keyBytes);
         keyBytes = md5.Final();
      }
      int keyLength = keyBytes.length;
      // ipad erzeugen:
      byte[] ipad = new byte[64];
      System.arraycopy(keyBytes, 0, ipad, 0, keyLength);
      // opad erzeugen
      byte[] opad = new byte[64];
      System.arraycopy(keyBytes, 0, opad, 0, keyLength);
      // opad und ipad aufbereiten:
      for(int i = 0; i < 64; i++) {
         // 0x36 and 0x5c are the HMAC inner and outer pad bytes, applied across all 64 bytes,
         // padding included.
         ipad[i] = (byte) (ipad[i] ^ 0x36);
         opad[i] = (byte) (opad[i] ^ 0x5c);
      }
      // md5 anwenden auf ipad
      MD5 md5 = new MD5();
      md5.Init();
      md5.Update(ipad);
      // md5 anwenden auf den Resultat von ipad und challenge
      md5.Update(challenge);
      byte[] buffer = md5.Final();
      // md5 anwenden auf opad und buffer
      md5.Init();
      md5.Update(opad);
      md5.Update(buffer);
      return md5.asHex();
   }
}
