package bd.domainentities.core

/**
 * A note's text and the version of its format: plain text or HTML.
 */
case class Note(text: String, version: Int)

object Note {
  val PLAINTEXT_VERSION = 1
  val SUPPORTED_HTML_VERSION = 2
}
