/*
 * Exposes promise-based key operations to JavaScript under the name "RNWebPushHybrid", all backed
 * by one KeyManager: getting or creating a public key, decrypting a list of encrypted strings into
 * one UTF-8 string, deleting the key pair and generating a secret. Each method logs its own name
 * first. It reports any failure by rejecting the promise with a code from ErrorCode. If setup in
 * the constructor throws GeneralSecurityException, keyManager stays null, and each later call
 * fails inside its own try block.
 */
package com.mivilin.rnwebpushhybrid;

import keystore.Crypto;
import keystore.ErrorCode;
import keystore.KeyManager;
import keystore.Logger;
import crypto.KeyNotFoundException;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.util.ArrayList;

public class RNWebPushHybridModule extends ReactContextBaseJavaModule {

    /**
     * Identifier handed to KeyManager to name the keychain the keys live in.
     */
    private static final String GOTOCONNECT_KEYCHAIN_ID = "gotoconnect_keychain";

    private KeyManager keyManager;

    RNWebPushHybridModule(ReactApplicationContext context) {
        super(context);

        Logger.init(context);

        // Crypto is initialized before the key manager is built. A GeneralSecurityException from
        // either is only printed and does not stop module creation.
        try {
            Crypto.INSTANCE.init();
            keyManager = new KeyManager(context, GOTOCONNECT_KEYCHAIN_ID);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "RNWebPushHybrid";
    }

    /**
     * Reuses the stored key pair and generates one only when validation reports it missing. A
     * runtime exception from validateKeyPair, as when the key manager could not be set up, rejects
     * the promise; other exceptions from it are not caught here. Resolves to a map with a
     * "publicKey" entry.
     */
    @ReactMethod
    public void getPublicKey(final Promise promise) throws KeyStoreException {
        Logger.log("getPublicKey");
        try {
            keyManager.validateKeyPair();
        } catch (KeyNotFoundException e) {
            try {
                Logger.log("generateKeyPair");
                keyManager.generateKeyPair();
            } catch (GeneralSecurityException | KeyNotFoundException | RuntimeException | Error e2) {
                promise.reject(ErrorCode.PUBLIC_KEY_ERROR.getCode(), e2.getMessage(),
                        e2);
                return;
            }
        } catch (RuntimeException e) {
            promise.reject(ErrorCode.PUBLIC_KEY_ERROR.getCode(), e.getMessage(), e);
            return;
        }
        // Reached when the key pair already existed or was just generated. Reading the public key
        // can still fail and rejects with the same code.
        try {
            final WritableMap map = Arguments.createMap();
            map.putString("publicKey", keyManager.getPublicKey());
            promise.resolve(map);
        } catch (GeneralSecurityException | KeyNotFoundException | RuntimeException | Error e) {
            promise.reject(ErrorCode.PUBLIC_KEY_ERROR.getCode(), e.getMessage(),
                    e);
        }
    }

    @ReactMethod
    public void decrypt(ReadableArray array, String encryptionKey, Promise promise) {
        Logger.log("decrypt");
        try {
            ArrayList<Byte> list = new ArrayList<>();

            // Each element is decrypted on its own with the same encryptionKey, and its bytes are
            // appended in order. For example, chunks of 3 and 5 bytes yield one 8-byte array.
            // Joining before decoding lets a multi-byte UTF-8 character that spans two chunks
            // decode correctly. An empty array resolves to an empty string.
            for (int i = 0; i < array.size(); i++) {
                byte[] decryptedBytes = keyManager.decryptBytes(array.getString(i), encryptionKey);
                for (byte b : decryptedBytes) {
                    list.add(b);
                }
            }
            // Unboxes the collected bytes into a primitive array for the decoder.
            byte[] decryptedData = new byte[list.size()];
            for (int i = 0; i < list.size(); i++) {
                decryptedData[i] = list.get(i);
            }
            ByteBuffer buffer = ByteBuffer.wrap(decryptedData);
            Charset charset = Charset.forName("UTF-8");
            // A decoder from newDecoder reports malformed or unmappable input by throwing, whereas
            // new String would silently substitute replacement characters.
            CharsetDecoder decoder = charset.newDecoder();
            CharBuffer charBuffer = decoder.decode(buffer);
            promise.resolve(charBuffer.toString());
        } catch (MalformedInputException | UnmappableCharacterException e) {
            promise.reject(ErrorCode.DECODING_ERROR.getCode(), e.getMessage());
        } catch (Exception | Error e) {
            promise.reject(ErrorCode.DECRYPTION_ERROR.getCode(), e.getMessage());
        }
    }

    @ReactMethod
    public void deletePublicPrivateKey(Promise promise) {
        Logger.log("deletePublicPrivateKey");
        try {
            keyManager.deleteKeyPair();
            // Resolves with the plain string "success" rather than a map.
            promise.resolve("success");
        } catch (GeneralSecurityException | KeyNotFoundException | RuntimeException | Error e) {
            promise.reject(ErrorCode.DELETE_KEYS_ERROR.getCode(), e.getMessage(), e);
        }
    }

    @ReactMethod
    public void generateSecret(Promise promise) {
        Logger.log("generateSecret");
        try {
            final WritableMap map = Arguments.createMap();
            map.putString("secret", keyManager.generateSecret());
            promise.resolve(map);
        } catch (Throwable e) {
            promise.reject(ErrorCode.GENERATE_SECRET_ERROR.getCode(), e.getMessage(), e);
        }
    }


}
