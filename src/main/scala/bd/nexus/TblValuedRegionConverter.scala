/*
 * Turns valued regions into genome tables: each region becomes one row that keeps its chromosome,
 * start and end, while a RowConverter chosen for the value type supplies the row's cells. The
 * getters return converters that give one cell from String.valueOf, two cells for an ACMG value,
 * or one cell per note.
 */
package bd.nexus

import bd.collections.genome.{GenomeData, GenomeRow}
import bd.nexus.acmg.AcmgInterpretation
import bd.nexus.view.cn.drilldown.dataloading.Notes
import legacy.bd.cgh.{ValuedGenome, ValuedRegion}

/**
 * Turns a region's value into the cells of its row.
 */
trait RowConverter[T] {
  def toCells(value: T): Seq[String]
}

/**
 * Writes valued regions as a genome table, one row per region.
 */
object TblValuedRegionConverter {
  def toGenomeData[T](regions: Seq[ValuedRegion[T]], rowConverter: RowConverter[T]): GenomeData =
    GenomeData(regions.map(r => GenomeRow(r.chromosome, r.start, r.end, rowConverter.toCells(r.value))))

  def toGenomeData[T](vg: ValuedGenome[T], rowConverter: RowConverter[T]): GenomeData =
    toGenomeData(vg.allRegions(), rowConverter)

  /**
   * String.valueOf writes a null value as the text "null".
   */
  private def valueText[T]: RowConverter[T] = value => Seq(String.valueOf(value))

  def getStringConverter(): RowConverter[String] = valueText
  def getIntConverter(): RowConverter[java.lang.Integer] = valueText
  def getDoubleConverter(): RowConverter[java.lang.Double] = valueText
  def getAcmgConverter(): RowConverter[AcmgInterpretation] = acmg => Seq(acmg.score.toString, acmg.classification)
  def getNoteConverter(): RowConverter[Notes] = notes => notes.notes.map(_.text)
}
