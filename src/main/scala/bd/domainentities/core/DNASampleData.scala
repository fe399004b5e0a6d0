/*
 * Keeps one sample's genome tables in a map keyed by fixed table names and its string attributes
 * in a second map, both public mutable HashMaps read directly by callers. Each store method puts
 * its table under its own name, replacing any earlier one. The two call storers also reduce rows
 * to a percentage of autosomeSize and write it as attribute text.
 */
package bd.domainentities.core

import bd.collections.genome.{GenomeData, GenomeRow}

/**
 * A DNA sample: its genome tables by name and its attributes. Each storeX(gd) stores gd, null
 * included, under the name X.
 */
class DNASampleData {
  /**
   * HashMap accepts null values, so storing null leaves the name present with a null table.
   */
  val genomeData = new java.util.HashMap[String, GenomeData]()
  val attributes = new java.util.HashMap[String, String]()

  private def store(name: String, gd: GenomeData): Unit = genomeData.put(name, gd)

  /**
   * putAll overwrites the value of any key already present.
   */
  def updateAttributes(newAttributes: java.util.Map[String, String]): Unit = attributes.putAll(newAttributes)

  def storeCNClassifications(gd: GenomeData): Unit = store("CNClassifications", gd)
  def storeCNPreclassifications(gd: GenomeData): Unit = store("CNPreclassifications", gd)
  def storeCNNotes(gd: GenomeData): Unit = store("CNNotes", gd)
  def storeCnVariantInterpretation(gd: GenomeData): Unit = store("CnVariantInterpretation", gd)
  def storeCNAuditLogs(gd: GenomeData): Unit = store("CNAuditLogs", gd)
  def storeCnAcmgInterpretation(gd: GenomeData): Unit = store("CnAcmgInterpretation", gd)
  def storeAberrantCnFractions(gd: GenomeData): Unit = store("AberrantCnFractions", gd)
  def storeCnMosaics(gd: GenomeData): Unit = store("CnMosaics", gd)
  def storeCnConfidenceScores(gd: GenomeData): Unit = store("CnConfidenceScores", gd)
  def storeFilterTags(gd: GenomeData): Unit = store("FilterTags", gd)
  def storeDeletedCNCalls(gd: GenomeData): Unit = store("DeletedCNCalls", gd)
  def storeDeletedCNNotes(gd: GenomeData): Unit = store("DeletedCNNotes", gd)
  def storeDeletedCNVariantInterp(gd: GenomeData): Unit = store("DeletedCNVariantInterp", gd)
  def storeDeletedCNAuditLogs(gd: GenomeData): Unit = store("DeletedCNAuditLogs", gd)
  def storeCnMarkedEvents(gd: GenomeData): Unit = store("CnMarkedEvents", gd)
  def storeCnRelevantGenes(gd: GenomeData): Unit = store("CnRelevantGenes", gd)

  def storeSNPClassifications(gd: GenomeData): Unit = store("SNPClassifications", gd)
  def storeSNPPreclassifications(gd: GenomeData): Unit = store("SNPPreclassifications", gd)
  def storeSNPNotes(gd: GenomeData): Unit = store("SNPNotes", gd)
  def storeSnpVariantInterpretation(gd: GenomeData): Unit = store("SnpVariantInterpretation", gd)
  def storeSNPAuditLogs(gd: GenomeData): Unit = store("SNPAuditLogs", gd)
  def storeAberrantSnpFractions(gd: GenomeData): Unit = store("AberrantSnpFractions", gd)
  def storeSnpMosaics(gd: GenomeData): Unit = store("SnpMosaics", gd)
  def storeDeletedSNPCalls(gd: GenomeData): Unit = store("DeletedSNPCalls", gd)
  def storeDeletedSNPNotes(gd: GenomeData): Unit = store("DeletedSNPNotes", gd)
  def storeDeletedSNPVariantInterp(gd: GenomeData): Unit = store("DeletedSNPVariantInterp", gd)
  def storeDeletedSNPAuditLogs(gd: GenomeData): Unit = store("DeletedSNPAuditLogs", gd)
  def storeSnpMarkedEvents(gd: GenomeData): Unit = store("SnpMarkedEvents", gd)
  def storeSnpRelevantGenes(gd: GenomeData): Unit = store("SnpRelevantGenes", gd)

  /**
   * Stores CN calls and the percentage of the autosomes they cover.
   */
  def storeCalls(gd: GenomeData, autosomeSize: Long): Unit = {
    store("Calls", gd)
    // E.g. rows chr1 0-1000, 2 0-500 and chrX 0-1000 over 10000 bases: 1500 autosomal bases give
    // "15.0".
    storePercent(DNASampleData.PERCENT_CHANGED, gd.rows, autosomeSize)
  }

  /**
   * Stores SNP calls, then their percent AOH.
   */
  def storeSNPCalls(snpGd: GenomeData, cnGd: GenomeData, autosomeSize: Long): Unit = {
    store("SNPCalls", snpGd)
    storePercentAOH(snpGd, cnGd, autosomeSize)
  }

  /**
   * AOH under a copy-number call is not copy-neutral, so SNP rows overlapped by a CN row on the
   * same chromosome are left out.
   */
  def storePercentAOH(snpGd: GenomeData, cnGd: GenomeData, autosomeSize: Long): Unit = {
    // Overlap is half-open, so a CN row that ends exactly where a SNP row starts does not count.
    // An overlapped SNP row is dropped whole, not trimmed. Chromosome names must match exactly, so
    // "2" never matches "chr2".
    val copyNeutral = snpGd.rows.filterNot(snp =>
      cnGd.rows.exists(cn => cn.chromosome == snp.chromosome && cn.start < snp.end && snp.start < cn.end))
    // E.g. SNP rows chr1 900-2000, chr3 0-1000 and chrX 2000-5000 against CN chr1 0-1000: chr1 is
    // dropped here and chrX later as not autosomal, so 1000 of 10000 bases give "10.0".
    storePercent(DNASampleData.PERCENT_AOH, copyNeutral, autosomeSize)
  }

  private def storePercent(attribute: String, rows: Seq[GenomeRow], autosomeSize: Long): Unit = {
    val autosomal = rows.filter { row =>
      val number = row.chromosome.stripPrefix("chr")
      // Autosomal means a non-empty run of digits once one leading "chr" is removed; "X", "chrY"
      // and a bare "chr" are left out.
      number.nonEmpty && number.forall(_.isDigit)
    }
    // 100.0 makes the division floating point, and the result is written by Double.toString; an
    // autosomeSize of zero gives Infinity, or NaN when no rows remain.
    attributes.put(attribute, (100.0 * autosomal.map(row => row.end - row.start).sum / autosomeSize).toString)
  }
}

object DNASampleData {
  val UPD_FATHER = "UPD_FATHER"
  val UPD_MOTHER = "UPD_MOTHER"
  val PERCENT_CHANGED = "PERCENT_CHANGED"
  val PERCENT_AOH = "PERCENT_AOH"
}
