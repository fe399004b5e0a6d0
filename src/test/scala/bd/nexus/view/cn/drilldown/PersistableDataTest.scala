/*
 * Checks, for each storer, which table or attribute it writes onto a sample and in what form, by
 * filling a SampleVGs, running persist and reading back the sample's maps. Notes and audit logs,
 * deleted ones included, must come out as plain text, and variant interpretations as HTML.
 * Booleans must come out as 1 or 0, other values as their text, and ACMG values as score then
 * classification. The call tests pin the percentages, and the last two cover converter sharing and
 * a storer whose table is absent from the map.
 */
package bd.nexus.view.cn.drilldown

import java.util

import org.junit.Assert._
import org.junit.Test

import bd.collections.genome.{GenomeData, GenomeRow}
import bd.domainentities.core.{DNASampleData, Note}
import bd.nexus.acmg.AcmgInterpretation
import bd.nexus.view.cn.drilldown.PersistExample.persist
import bd.nexus.view.cn.drilldown.dataloading.{ClassificationRef, Notes, SampleVGs}
import legacy.bd.cgh.{ValuedGenome, ValuedRegion}
import legacy.bd.cgh.model.OrganismInfo

class PersistableDataTest {
  /**
   * With 10000 bases every 1000 bases is one tenth, so the percentages read as 10.0 or 15.0.
   */
  private val organism = OrganismInfo("Homo sapiens", 10000L)

  private def genome[T](regions: ValuedRegion[T]*) = new ValuedGenome[T](regions)
  private def oneRegion[T](value: T) = genome(ValuedRegion("chr1", 100, 200, value))
  /**
   * get returns null for a name never stored, so reading rows then throws NullPointerException and
   * the test fails.
   */
  private def cells(sample: DNASampleData, name: String) = sample.genomeData.get(name).rows.map(_.cells)

  /** Sets each genome to one region holding its notes, persists them and checks every table. */
  private def assertNotesStored(vgs: SampleVGs, setters: Map[String, ValuedGenome[Notes] => Unit], storers: Seq[PersistStorer],
                                given: String => Seq[Note], expected: String => Seq[String]): Unit = {
    // Every genome gets the same region chr1 100-200, so each expected table is one row whose
    // cells are the converted notes in order.
    for ((name, set) <- setters) set(oneRegion(Notes(given(name))))
    val sample = persist(vgs, storers: _*)
    for (name <- setters.keys) assertEquals(name, Seq(expected(name)), cells(sample, name))
  }

  @Test def classificationsAreStoredAsTheirLabels(): Unit = {
    val vgs = new SampleVGs
    vgs.setClassifications(genome(ValuedRegion("chr1", 100, 200, ClassificationRef("Pathogenic")),
      ValuedRegion("chr2", 300, 400, ClassificationRef("Benign"))))
    vgs.setSnpClassifications(oneRegion(ClassificationRef("Uncertain")))
    val sample = persist(vgs, CN_CLASSIFICATIONS, SNP_CLASSIFICATIONS)
    assertEquals(GenomeData(Seq(GenomeRow("chr1", 100, 200, Seq("Pathogenic")), GenomeRow("chr2", 300, 400, Seq("Benign")))),
      sample.genomeData.get("CNClassifications"))
    assertEquals(Seq(Seq("Uncertain")), cells(sample, "SNPClassifications"))
  }

  /**
   * Trace: <br> becomes a newline and tags are stripped before entities decode, so the decoded <a>
   * survives as text. &amp; decodes last, so &amp;amp; ends as &amp;. The note already at the
   * plain version keeps its <b> tags.
   */
  @Test def notesAndAuditLogsAreStoredAsPlainText(): Unit = {
    val vgs = new SampleVGs
    // Each note embeds its table name, so a storer that reads the wrong genome shows the wrong
    // name in its row.
    assertNotesStored(vgs, Map("CNNotes" -> vgs.setNotes _, "SNPNotes" -> vgs.setSnpNotes _,
      "CNAuditLogs" -> vgs.setAuditLogs _, "SNPAuditLogs" -> vgs.setSnpAuditLogs _,
      "DeletedCNNotes" -> vgs.setDeletedNotes _, "DeletedSNPNotes" -> vgs.setDeletedSnpNotes _,
      "DeletedCNAuditLogs" -> vgs.setDeletedAuditLogs _, "DeletedSNPAuditLogs" -> vgs.setDeletedSnpAuditLogs _),
      Seq(CN_NOTES, SNP_NOTES, CN_AUDIT, SNP_AUDIT, CN_DELETED_NOTES, SNP_DELETED_NOTES, CN_DELETED_AUDIT, SNP_DELETED_AUDIT),
      name => Seq(Note(s"<p>$name</p><br>&lt;a&gt; &quot;b&quot; &amp;amp;", Note.SUPPORTED_HTML_VERSION),
        Note("already <b>plain</b>", Note.PLAINTEXT_VERSION)),
      name => Seq(s"""$name\n<a> "b" &amp;""", "already <b>plain</b>"))
  }

  /**
   * Reverse trace: & is escaped first so the later &lt; and &quot; are not escaped twice, then the
   * newline becomes <br>. The note already in HTML is left untouched.
   */
  @Test def variantInterpretationsAreStoredAsHtml(): Unit = {
    val vgs = new SampleVGs
    assertNotesStored(vgs, Map("CnVariantInterpretation" -> vgs.setVariantInterpretation _,
      "SnpVariantInterpretation" -> vgs.setSnpVariantInterpretation _,
      "DeletedCNVariantInterp" -> vgs.setDeletedVariantInterp _,
      "DeletedSNPVariantInterp" -> vgs.setDeletedSnpVariantInterp _),
      Seq(CN_VARIANT_INTERPRETAION, SNP_VARIANT_INTERPRETAION, CN_DELETED_VARIANT_INTERPRETATION, SNP_DELETED_VARIANT_INTERPRETATION),
      name => Seq(Note(s"""$name\n<a> "b" &amp;""", Note.PLAINTEXT_VERSION), Note("already <b>html</b>", Note.SUPPORTED_HTML_VERSION)),
      name => Seq(s"$name<br>&lt;a&gt; &quot;b&quot; &amp;amp;", "already <b>html</b>"))
  }

  @Test def stringNumberAndAcmgValuesAreStoredAsTheirCells(): Unit = {
    val vgs = new SampleVGs
    val strings = Map("CNPreclassifications" -> vgs.setPreclassifications _, "SNPPreclassifications" -> vgs.setSnpPreclassifications _,
      "FilterTags" -> vgs.setCnVcfFilterTags _, "CnRelevantGenes" -> vgs.setRelevantGenes _,
      "SnpRelevantGenes" -> vgs.setSnpRelevantGenes _)
    for ((name, set) <- strings) set(oneRegion(name))
    val ints = Map("CnMosaics" -> vgs.setMosaics _, "SnpMosaics" -> vgs.setSnpMosaics _,
      "DeletedCNCalls" -> vgs.setDeletedCalls _, "DeletedSNPCalls" -> vgs.setDeletedSnpCalls _)
    // The assertions walk ints.keys in the same iteration order, so index i pairs with the same
    // name both times.
    for (((name, set), i) <- ints.toSeq.zipWithIndex) set(oneRegion(Int.box(i)))
    val doubles = Map("AberrantCnFractions" -> vgs.setAberrantCellFractions _,
      "AberrantSnpFractions" -> vgs.setSnpAberrantCellFractions _, "CnConfidenceScores" -> vgs.setConfidenceScores _)
    // Adding 0.5 gives each Double a fraction, and the expected text comes from the same
    // Double.toString, e.g. 1.5.
    for (((name, set), i) <- doubles.toSeq.zipWithIndex) set(oneRegion(Double.box(i + 0.5)))
    vgs.setAcmgScoringValues(oneRegion(AcmgInterpretation(4.5, "Likely pathogenic")))

    val sample = persist(vgs, CN_PRECLASSIFICATIONS, SNP_PRECLASSIFICATIONS, CN_VCF_FILTER_TAGS, CN_RELEVANT_GENES,
      SNP_RELEVANT_GENES, CN_MOSAIC, SNP_MOSAIC, CN_DELETED_CALLS, SNP_DELETED_CALLS, CN_ABERRANT, SNP_ABERRANT,
      CN_CONFIDENCE_SCORE, CN_ACMG)
    for (name <- strings.keys) assertEquals(Seq(Seq(name)), cells(sample, name))
    for ((name, i) <- ints.keys.zipWithIndex) assertEquals(name, Seq(Seq(i.toString)), cells(sample, name))
    for ((name, i) <- doubles.keys.zipWithIndex) assertEquals(name, Seq(Seq((i + 0.5).toString)), cells(sample, name))
    assertEquals(Seq(Seq("4.5", "Likely pathogenic")), cells(sample, "CnAcmgInterpretation"))
  }

  @Test def markedEventsAreStoredAsOneOrZero(): Unit = {
    val vgs = new SampleVGs
    vgs.setMarkedEvents(genome(ValuedRegion("chr1", 100, 200, java.lang.Boolean.TRUE),
      ValuedRegion("chr2", 100, 200, java.lang.Boolean.FALSE)))
    vgs.setSnpMarkedEvents(oneRegion(java.lang.Boolean.FALSE))
    val sample = persist(vgs, CN_MARKED, SNP_MARKED)
    assertEquals(Seq(Seq("1"), Seq("0")), cells(sample, "CnMarkedEvents"))
    assertEquals(Seq(Seq("0")), cells(sample, "SnpMarkedEvents"))
  }

  /** CN calls on autosomes named with and without "chr" (1500 bases) and on X. */
  private def cnCalls = genome(ValuedRegion("chr1", 0, 1000, Int.box(-1)), ValuedRegion("2", 0, 500, Int.box(1)),
    ValuedRegion("chrX", 0, 1000, Int.box(1)))

  /** SNP calls: one a CN call overlaps, one beside a CN call on another chromosome, one on X. */
  private def withSnpCalls(vgs: SampleVGs) = {
    vgs.setCalls(cnCalls)
    // chr1 900-2000 overlaps chr1 0-1000 and is dropped, chr3 has no CN call, and chrX 2000-5000
    // survives the overlap test but is not autosomal, leaving 1000 bases: 10.0.
    vgs.setSnpCalls(genome(ValuedRegion("chr1", 900, 2000, Int.box(3)), ValuedRegion("chr3", 0, 1000, Int.box(3)),
      ValuedRegion("chrX", 2000, 5000, Int.box(3))))
    vgs
  }

  @Test def cnCallsWithoutSnpStoreCallsAndTheAutosomalPercentChanged(): Unit = {
    val vgs = new SampleVGs
    vgs.setCalls(cnCalls)
    val sample = persist(vgs, CN_CALLS_NO_SNP(organism))
    // Rows keep the order of the regions given, and chrX stays in the table even though the
    // percentage leaves it out: chr1's 1000 plus "2"'s 500 of 10000 give 15.0.
    assertEquals(Seq(Seq("-1"), Seq("1"), Seq("1")), cells(sample, "Calls"))
    assertEquals("15.0", sample.attributes.get(DNASampleData.PERCENT_CHANGED))
  }

  @Test def cnCallsWithSnpStoreCallsAndPercentAohOutsideCnCalls(): Unit = {
    // CN_CALLS_WITH_SNP writes PERCENT_AOH from the SNP calls yet stores no SNPCalls table.
    val sample = persist(withSnpCalls(new SampleVGs), CN_CALLS_WITH_SNP(organism))
    assertEquals(Seq(Seq("-1"), Seq("1"), Seq("1")), cells(sample, "Calls"))
    assertEquals("15.0", sample.attributes.get(DNASampleData.PERCENT_CHANGED))
    assertEquals("10.0", sample.attributes.get(DNASampleData.PERCENT_AOH))
    assertFalse(sample.genomeData.containsKey("SNPCalls"))
  }

  @Test def snpCallsStoreSnpCallsAndPercentAohButNotCnCalls(): Unit = {
    // SNP_CALLS stores all three SNP rows, chrX included, and leaves the CN table and
    // PERCENT_CHANGED unset.
    val sample = persist(withSnpCalls(new SampleVGs), SNP_CALLS(organism))
    assertEquals(Seq("chr1", "chr3", "chrX"), sample.genomeData.get("SNPCalls").rows.map(_.chromosome))
    assertEquals("10.0", sample.attributes.get(DNASampleData.PERCENT_AOH))
    assertFalse(sample.genomeData.containsKey("Calls"))
    assertFalse(sample.attributes.containsKey(DNASampleData.PERCENT_CHANGED))
  }

  @Test def updDoneStoresTheParentsAsAttributes(): Unit = {
    val sample = persist(new SampleVGs, UPD_DONE("father-01", "mother-01"))
    assertEquals("father-01", sample.attributes.get(DNASampleData.UPD_FATHER))
    assertEquals("mother-01", sample.attributes.get(DNASampleData.UPD_MOTHER))
    assertTrue(sample.genomeData.isEmpty)
  }

  @Test def aConverterSharedByTwoStorersIsInTheSetOnce(): Unit = {
    // Together the three storers use just two converters, and the set keeps one entry for each.
    val converters = new util.HashSet[PersistConverter](CN_CALLS_WITH_SNP(organism).converters)
    converters.addAll(SNP_CALLS(organism).converters)
    converters.addAll(CN_CALLS_NO_SNP(organism).converters)
    assertEquals(new util.HashSet(util.Arrays.asList(CnCallsConverter, SnpCallsConverter)), converters)
  }

  @Test def aStorerWhoseConverterIsMissingFromTheMapStoresNull(): Unit = {
    val sample = new DNASampleData
    // With an empty map the storer's lookup yields null, and DNASampleData keeps that null under
    // the name instead of skipping it.
    CN_NOTES.storeFromMap(sample, new util.HashMap[PersistConverter, GenomeData]())
    assertTrue(sample.genomeData.containsKey("CNNotes"))
    assertNull(sample.genomeData.get("CNNotes"))
  }
}
