/*
 * Signs and checks text with SHA1WithRSA, using keys and signatures held as Base64 strings through
 * the package's Base64 class. sign turns a PKCS#8 private key into a Base64 signature, and doCheck
 * checks such a signature against an X.509 public key. Both hash the content as UTF-8 and catch
 * every exception, so callers see a failure only in the return value.
 */
package com.nordanix.plugins.glucn.IAP.Alipay;

import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class Rsa {

	public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * RSA验签名检查
	 * 
	 * @param content  待签名数据
	 * @param sign     签名值
	 * @param ali_public_key 支付宝公钥
	 * @return 布尔值
	 */
	public static boolean doCheck(String content, String sign, String ali_public_key) {
		try {
			 // Content and signature are logged at error level on every call.
			 Log.e("Alipay", "doCheck content = " + content);
			 Log.e("Alipay", "doCheck sign = " + sign);
			 KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			 byte[] encodedKey = Base64.decode(ali_public_key);
			 PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
			
			 Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			
			 signature.initVerify(pubKey);
			 signature.update(content.getBytes("utf-8"));
			
			return signature.verify(Base64.decode(sign));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached on any exception, such as malformed Base64 or key bytes, so false can mean a bad
		// signature or unusable input.
		return false;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public static String sign(String content, String rsa_private) {
		String mSign = null;
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(rsa_private));
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			Signature signature = Signature
					.getInstance(Rsa.SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes("utf-8"));

			byte[] signed = signature.sign();
			mSign = Base64.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null when key decoding or signing fails.
		return mSign;
	}
	
}
