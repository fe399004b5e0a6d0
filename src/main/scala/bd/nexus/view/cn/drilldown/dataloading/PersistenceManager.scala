package bd.nexus.view.cn.drilldown.dataloading

import bd.domainentities.core.Note
import legacy.bd.cgh.ValuedGenome

/**
 * Conversions applied to edited values before they are persisted.
 */
object PersistenceManager {
  def convertBooleanToInt(vg: ValuedGenome[java.lang.Boolean]): ValuedGenome[java.lang.Integer] =
    vg.transform(b => Int.box(if (b) 1 else 0))

  /**
   * Turns every note to the given version, plain text or HTML. A note already at it stays.
   */
  def convertNotes(vg: ValuedGenome[Notes], version: Int): ValuedGenome[Notes] =
    vg.transform(notes => Notes(notes.notes.map { note =>
      if (note.version == version) note
      else if (version == Note.PLAINTEXT_VERSION) Note(htmlToText(note.text), version)
      else Note(textToHtml(note.text), version)
    }))

  private def htmlToText(html: String): String =
    html.replace("<br>", "\n").replaceAll("<[^>]*>", "")
      .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")

  private def textToHtml(text: String): String =
    text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
      .replace("\n", "<br>")
}
