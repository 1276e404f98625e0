/*
 * Key manager for ECDSA public keys. It parses serialized key bytes, validates the key's version
 * and parameters, and turns a key into a PublicKeyVerify primitive through the factory passed to
 * the superclass.
 */
package unnamed;

import java.security.interfaces.ECPublicKey;

public final class EcdsaPublicKeyManager extends KeyTypeManager {
    public EcdsaPublicKeyManager() {
        super(EcdsaPublicKey.class, new KeyTypeManager.PrimitiveFactory(PublicKeyVerify.class) {
            @Override
            public final Object getPrimitive(Object key) {
                EcdsaPublicKey publicKey = (EcdsaPublicKey) key;
                // The curve and the raw X and Y coordinate bytes are converted into a JCE
                // ECPublicKey.
                ECPublicKey result =
                    EllipticCurves.getEcPublicKey(
                        SigUtil.toCurveType(publicKey.getParams().getCurve()),
                        publicKey.getX().toByteArray(),
                        publicKey.getY().toByteArray());
                // Encoding and hash type are read from the key's params and mapped to the values
                // EcdsaVerifyJce takes.
                int encoding = SigUtil.toEcdsaEncoding(publicKey.getParams().getEncoding());
                int hash = SigUtil.toHashType(publicKey.getParams().getHashType());

                // The verifier receives the public point, the key's hash and the signature encoding.
                return new EcdsaVerifyJce(result, hash, encoding);
            }
        });
    }

    @Override
    public final KeyData.KeyMaterialType getKeyMaterialType() {
        return KeyData.KeyMaterialType.ASYMMETRIC_PUBLIC;
    }

    @Override
    public final MessageLite parseKey(ByteString byteString) {
        // Uses an empty extension registry, so no extensions are recognized while parsing.
        return EcdsaPublicKey.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
    }

    @Override
    public final void validateKey(MessageLite key) {
        EcdsaPublicKey publicKey = (EcdsaPublicKey) key;
        Validators.validateVersion(publicKey.getVersion());
        SigUtil.validateEcdsaParams(publicKey.getParams());
    }

    /**
     * Type URL that names the keys this manager handles.
     */
    @Override
    public final String getKeyType() {
        return "type.googleapis.com/google.crypto.tink.EcdsaPublicKey";
    }
}
