package unnamed

import java.math.BigInteger
import java.security.GeneralSecurityException
import java.security.spec.ECFieldFp
import java.security.spec.ECPoint
import java.security.spec.EllipticCurve

/** Checks of elliptic-curve points (used before a public key is accepted). */
object EcPoints {

    /**
     * Returns normally only when point is a finite point of curve, a curve over a prime field:
     * both coordinates lie in [0, p) and y^2 = x^3 + a*x + b (mod p). Otherwise throws
     * GeneralSecurityException.
     */
    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun checkPointOnCurve(point: ECPoint, curve: EllipticCurve) {
        val field = curve.field as? ECFieldFp
            ?: throw GeneralSecurityException("only curves over a prime field are supported")
        val p = field.p
        val x: BigInteger? = point.affineX
        val y: BigInteger? = point.affineY
        if (x == null || y == null) {
            throw GeneralSecurityException("the point at infinity is not a valid public point")
        }
        if (x.signum() < 0 || x >= p || y.signum() < 0 || y >= p) {
            throw GeneralSecurityException("point coordinates are out of range")
        }
        val lhs = y.multiply(y).mod(p)
        val rhs = x.multiply(x).add(curve.a).multiply(x).add(curve.b).mod(p)
        if (lhs != rhs) {
            throw GeneralSecurityException("the point is not on the curve")
        }
    }
}
