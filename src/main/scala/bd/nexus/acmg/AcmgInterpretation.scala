package bd.nexus.acmg

/**
 * An ACMG score and the classification it gives.
 */
case class AcmgInterpretation(score: Double, classification: String)
