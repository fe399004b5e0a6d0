/*
 * Builds a small set of edited genomes, persists them through persist and prints every stored
 * table and attribute in name order. persist gathers the converters of all storers into one set
 * and runs each once against the SampleVGs. Only then does it hand every storer the same
 * converter-to-table map to write into a new sample, so a table shared by two storers is produced
 * once.
 */
package bd.nexus.view.cn.drilldown

import java.util

import scala.collection.JavaConverters._

import bd.collections.genome.GenomeData
import bd.domainentities.core.{DNASampleData, Note}
import bd.nexus.view.cn.drilldown.dataloading.{ClassificationRef, Notes, SampleVGs}
import legacy.bd.cgh.{ValuedGenome, ValuedRegion}
import legacy.bd.cgh.model.OrganismInfo

/**
 * Persists a few edits from the drilldown view onto a new sample, as the view does, and prints
 * what was stored.
 */
object PersistExample {
  /**
   * The caller's part: runs each converter the storers need once, then lets every storer store.
   */
  def persist(sampleVgs: SampleVGs, storers: PersistStorer*): DNASampleData = {
    // The HashSet drops a converter that two storers share, such as the call converters behind
    // CN_CALLS_WITH_SNP and SNP_CALLS.
    val converters = new util.HashSet[PersistConverter]()
    storers.foreach(storer => converters.addAll(storer.converters))
    val gdMap = new util.HashMap[PersistConverter, GenomeData]()
    converters.asScala.foreach(converter => gdMap.put(converter, converter.getAndConvert(sampleVgs)))
    val sample = new DNASampleData
    storers.foreach(_.storeFromMap(sample, gdMap))
    sample
  }

  def main(args: Array[String]): Unit = {
    // autosomeSize 20000: CN calls on chr1 and chr2 cover 2000 autosomal bases and chrX is left
    // out, so PERCENT_CHANGED prints 10.0.
    val organism = OrganismInfo("Homo sapiens", 20000L)
    val vgs = new SampleVGs
    vgs.setClassifications(new ValuedGenome(Seq(
      ValuedRegion("chr1", 1000, 2000, ClassificationRef("Pathogenic")),
      ValuedRegion("chr2", 5000, 6000, ClassificationRef("Benign")))))
    // CN_NOTES turns this HTML note to plain text, printed as Deletion of exon 2\nsize > 1 kb.
    vgs.setNotes(new ValuedGenome(Seq(ValuedRegion("chr1", 1000, 2000,
      Notes(Seq(Note("Deletion of <b>exon 2</b><br>size &gt; 1 kb", Note.SUPPORTED_HTML_VERSION)))))))
    vgs.setVariantInterpretation(new ValuedGenome(Seq(ValuedRegion("chr1", 1000, 2000,
      Notes(Seq(Note("Likely pathogenic\nparents \"unaffected\" & tested", Note.PLAINTEXT_VERSION)))))))
    vgs.setMarkedEvents(new ValuedGenome(Seq(
      ValuedRegion("chr1", 1000, 2000, java.lang.Boolean.TRUE),
      ValuedRegion("chr2", 5000, 6000, java.lang.Boolean.FALSE))))
    vgs.setCalls(new ValuedGenome(Seq(
      ValuedRegion("chr1", 1000, 2000, Int.box(-1)),
      ValuedRegion("chr2", 5000, 6000, Int.box(1)),
      ValuedRegion("chrX", 0, 500, Int.box(1)))))
    // The chr1 SNP row overlaps the chr1 CN call and is dropped, and chrX is not autosomal, so
    // only chr3's 3000 bases count: PERCENT_AOH prints 15.0.
    vgs.setSnpCalls(new ValuedGenome(Seq(
      ValuedRegion("chr1", 1500, 2500, Int.box(3)),
      ValuedRegion("chr3", 0, 3000, Int.box(3)),
      ValuedRegion("chrX", 1000, 4000, Int.box(3)))))

    val sample = persist(vgs, CN_CLASSIFICATIONS, CN_NOTES, CN_VARIANT_INTERPRETAION, CN_MARKED,
      CN_CALLS_WITH_SNP(organism), SNP_CALLS(organism), UPD_DONE("father-01", "mother-01"))

    for ((name, gd) <- sample.genomeData.asScala.toSeq.sortBy(_._1)) {
      println(name)
      for (row <- gd.rows)
        // Newlines in cells are escaped so each row prints on one line.
        println(s"  ${row.chromosome}:${row.start}-${row.end}  ${row.cells.mkString(" | ").replace("\n", "\\n")}")
    }
    for ((name, value) <- sample.attributes.asScala.toSeq.sorted) println(s"$name = $value")
  }
}
