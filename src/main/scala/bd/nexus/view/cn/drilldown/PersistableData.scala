/*
 * Connects each per-sample genome track to the DNASampleData call that persists it. A
 * PersistConverter reads one ValuedGenome out of SampleVGs and turns it into GenomeData. A
 * PersistStorer names the converters whose output it needs. Given a map from each of those
 * converters to its GenomeData, the storer then writes the results into DNASampleData. The caller
 * is expected to run getAndConvert for every converter in a storer's converters set, key each
 * result by that converter, and only then call storeFromMap.
 */
package bd.nexus.view.cn.drilldown

import java.util

import bd.collections.genome.GenomeData
import legacy.bd.cgh.model.OrganismInfo
import bd.domainentities.core.{DNASampleData, Note}
import bd.nexus.{TblValuedRegionConverter, RowConverter}
import bd.nexus.acmg.AcmgInterpretation
import bd.nexus.view.cn.drilldown.dataloading._
import legacy.bd.cgh.ValuedGenome
import java.util.{HashSet => JHashSet}
import scala.collection.JavaConversions._

/**
 * Converter instances are also the keys of the map handed to storeFromMap, so the case objects
 * below act as single shared keys with stable equality and hash codes.
 */
sealed trait PersistConverter {
  def getAndConvert(sampleVgs: SampleVGs): GenomeData
}

/**
 * Splits getAndConvert into a lookup step and an encoding step. A subtype only chooses which
 * SampleVGs accessor to read, while the shared traits below decide how values of type T become
 * table rows.
 */
sealed trait Converter[T] extends PersistConverter {
  def get(sampleVgs: SampleVGs): ValuedGenome[T]
  def convert(vg: ValuedGenome[T]): GenomeData
  override def getAndConvert(sampleVgs: SampleVGs) = {
    // get runs again on every call and nothing is cached, so each call re-reads SampleVGs and
    // builds a fresh GenomeData.
    convert(this.get(sampleVgs))
  }
}

/**
 * Covers value types that TblValuedRegionConverter can write directly. The RowConverter given to
 * the constructor encodes each region's value as it is, with no pre-transform.
 */
abstract class GenericConverter[T](rowConverter: RowConverter[T]) extends Converter[T] {
  override def convert(vg: ValuedGenome[T]) = {
    TblValuedRegionConverter.toGenomeData(vg.allRegions, rowConverter)
  }
}

/**
 * Classification references are not written themselves. The genome is first mapped to label
 * strings with ClassificationRef.classificationRefToLabel, and the labelled regions are written
 * with the string row converter, so the stored data holds labels rather than references.
 */
sealed trait ClassificationConverter extends Converter[ClassificationRef]{
  override def convert(vg: ValuedGenome[ClassificationRef]) = {
    val classificationStrings = vg.transform[String](ClassificationRef.classificationRefToLabel())
    TblValuedRegionConverter.toGenomeData(classificationStrings.allRegions(), TblValuedRegionConverter.getStringConverter)
  }
}

/**
 * Notes are converted to Note.PLAINTEXT_VERSION before writing. This trait differs from
 * VariantInterpretationConverter only in that version, and notes, audit logs and their deleted
 * forms, both CN and SNP, all take this path.
 */
sealed trait NotesConverter extends Converter[Notes] {
  override def convert(vg: ValuedGenome[Notes]) = {
    val convertedVg = PersistenceManager.convertNotes(vg, Note.PLAINTEXT_VERSION)
    TblValuedRegionConverter.toGenomeData(convertedVg, TblValuedRegionConverter.getNoteConverter())
  }
}

/**
 * Variant interpretations share the Notes value type but are converted with
 * Note.SUPPORTED_HTML_VERSION. Moving a converter between this trait and NotesConverter therefore
 * changes the note version that gets stored.
 */
sealed trait VariantInterpretationConverter extends Converter[Notes] {
  override def convert(vg: ValuedGenome[Notes]) = {
    val convertedVg = PersistenceManager.convertNotes(vg, Note.SUPPORTED_HTML_VERSION)
    TblValuedRegionConverter.toGenomeData(convertedVg, TblValuedRegionConverter.getNoteConverter())
  }
}

/**
 * Boolean flags are turned into integers by PersistenceManager.convertBooleanToInt and then
 * written with the int row converter, so marked events are persisted as int values, not booleans.
 */
sealed trait BooleanConverter extends Converter[java.lang.Boolean] {
  override def convert(vg: ValuedGenome[java.lang.Boolean]) = {
    val markedEventsInts = PersistenceManager.convertBooleanToInt(vg)
    TblValuedRegionConverter.toGenomeData(markedEventsInts, TblValuedRegionConverter.getIntConverter())
  }
}

/**
 * Contract: converters lists every converter whose GenomeData storeFromMap will read, and
 * storeFromMap looks those results up in gdMap using the same converter instances as keys.
 */
trait PersistStorer {
  def converters: util.Set[PersistConverter]
  /**
   * gdMap is a java.util.Map, so asking for a converter it lacks returns null from get instead of
   * throwing; callers must put in an entry for each member of converters.
   */
  def storeFromMap(dnaSampleData: DNASampleData, gdMap: util.Map[PersistConverter, GenomeData]) : Unit
}

/**
 * Base for storers that need exactly one converter. converters reports a set holding only that
 * converter, and storeFromMap takes its GenomeData out of the map and passes it to store.
 */
abstract class SingleLookupStorer(converter: PersistConverter) extends PersistStorer {
  /**
   * Collections.singleton returns an immutable set, so callers can read it but must not add to it.
   */
  override def converters = util.Collections.singleton(converter)
  override def storeFromMap(dnaSampleData: DNASampleData, gdMap: util.Map[PersistConverter, GenomeData]) = {
    // The lookup key is the same constructor argument that converters reports, so it matches the
    // key the caller used when filling the map.
    val gd = gdMap.get(converter)
    store(dnaSampleData, gd)
  }
  /**
   * Subclasses implement this with a single DNASampleData store call; the paired converter decides
   * how gd is encoded.
   */
  def store(dnaSampleData: DNASampleData, gd: GenomeData) : Unit
}

// **** CN CONVERTERS
case object CnClassificationConverter extends ClassificationConverter {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getClassifications
}
/**
 * Every pair below follows one pattern: a converter object that reads one SampleVGs track, and an
 * upper-case storer object built on that converter that calls one DNASampleData store method.
 */
case object CN_CLASSIFICATIONS extends SingleLookupStorer(CnClassificationConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeCNClassifications(gd)
}

/**
 * Preclassifications are already strings, so they use the generic string path and skip
 * ClassificationConverter's label mapping.
 */
case object CnPreclassificationsConverter extends GenericConverter[String](TblValuedRegionConverter.getStringConverter) {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getPreclassifications
}
case object CN_PRECLASSIFICATIONS extends SingleLookupStorer(CnPreclassificationsConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeCNPreclassifications(gd)
}

case object CnNotesConverter extends NotesConverter {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getNotes
}
/**
 * Trace: CN_NOTES.converters is the set holding CnNotesConverter. The caller runs
 * CnNotesConverter.getAndConvert, which reads getNotes, converts the notes to plain text and
 * builds GenomeData. CN_NOTES.storeFromMap then reads that entry and passes it to storeCNNotes.
 */
case object CN_NOTES extends SingleLookupStorer(CnNotesConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeCNNotes(gd)
}

case object CnVariantInterConverter extends VariantInterpretationConverter {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getVariantInterpretation
}
/**
 * Uses the HTML note version through CnVariantInterConverter, unlike CN_NOTES and CN_AUDIT.
 */
case object CN_VARIANT_INTERPRETAION extends SingleLookupStorer(CnVariantInterConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeCnVariantInterpretation(gd)
}

/**
 * Audit logs use NotesConverter, so they are stored as plain-text notes, exactly like ordinary
 * notes.
 */
case object CnAuditConverter extends NotesConverter {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getAuditLogs
}
case object CN_AUDIT extends SingleLookupStorer(CnAuditConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeCNAuditLogs(gd)
}

/**
 * ACMG values are encoded by the dedicated ACMG row converter, with no pre-transform.
 */
case object CnAcmgConverter extends GenericConverter[AcmgInterpretation](TblValuedRegionConverter.getAcmgConverter) {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getAcmgScoringValues
}
case object CN_ACMG extends SingleLookupStorer(CnAcmgConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeCnAcmgInterpretation(gd)
}

/**
 * Aberrant cell fractions are written as doubles, the same encoding used for confidence scores.
 */
case object CnAberrantConverter extends GenericConverter[java.lang.Double](TblValuedRegionConverter.getDoubleConverter()) {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getAberrantCellFractions
}
case object CN_ABERRANT extends SingleLookupStorer(CnAberrantConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeAberrantCnFractions(gd)
}

/**
 * Mosaic values are written as integers.
 */
case object CnMosaicConverter extends GenericConverter[java.lang.Integer](TblValuedRegionConverter.getIntConverter) {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getMosaics
}
case object CN_MOSAIC extends SingleLookupStorer(CnMosaicConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeCnMosaics(gd)
}

case object CnConfidenceScoreConverter extends GenericConverter[java.lang.Double](TblValuedRegionConverter.getDoubleConverter) {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getConfidenceScores
}
case object CN_CONFIDENCE_SCORE extends SingleLookupStorer(CnConfidenceScoreConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeCnConfidenceScores(gd)
}

case object CnVcfFilterTagsConverter extends GenericConverter[String](TblValuedRegionConverter.getStringConverter) {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getCnVcfFilterTags
}
case object CN_VCF_FILTER_TAGS extends SingleLookupStorer(CnVcfFilterTagsConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeFilterTags(gd)
}

/**
 * Deleted calls are integer tracks held apart from live calls and stored through
 * storeDeletedCNCalls.
 */
case object CnDeletedCallsConverter extends GenericConverter[java.lang.Integer](TblValuedRegionConverter.getIntConverter) {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getDeletedCalls
}
case object CN_DELETED_CALLS extends SingleLookupStorer(CnDeletedCallsConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeDeletedCNCalls(gd)
}

case object CnDeletedNotesConverter extends NotesConverter {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getDeletedNotes
}
case object CN_DELETED_NOTES extends SingleLookupStorer(CnDeletedNotesConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeDeletedCNNotes(gd)
}

case object CnDeletedVariantInterConverter extends VariantInterpretationConverter {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getDeletedVariantInterp
}
case object CN_DELETED_VARIANT_INTERPRETATION extends SingleLookupStorer(CnDeletedVariantInterConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeDeletedCNVariantInterp(gd)
}

case object CnDeletedAuditConverter extends NotesConverter {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getDeletedAuditLogs
}
case object CN_DELETED_AUDIT extends SingleLookupStorer(CnDeletedAuditConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeDeletedCNAuditLogs(gd)
}

/**
 * Marked events reach storage as integers through BooleanConverter.
 */
case object CnMarkedConverter extends BooleanConverter {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getMarkedEvents
}
case object CN_MARKED extends SingleLookupStorer(CnMarkedConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeCnMarkedEvents(gd)
}

// **** SNP CONVERTERS

case object SnpClassificationConverter extends ClassificationConverter {
  /**
   * The SNP section mirrors the CN one through the Snp-prefixed SampleVGs accessors. It has no
   * counterpart of the ACMG, confidence score or VCF filter tag converters.
   */
  override def get(sampleVgs: SampleVGs) = sampleVgs.getSnpClassifications
}
case object SNP_CLASSIFICATIONS extends SingleLookupStorer(SnpClassificationConverter){
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeSNPClassifications(gd)
}

case object SnpPreclassificationsConverter extends GenericConverter[String](TblValuedRegionConverter.getStringConverter) {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getSnpPreclassifications
}
case object SNP_PRECLASSIFICATIONS extends SingleLookupStorer(SnpPreclassificationsConverter){
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeSNPPreclassifications(gd)
}

case object SnpNotesConverter extends NotesConverter {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getSnpNotes
}
case object SNP_NOTES extends SingleLookupStorer(SnpNotesConverter){
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeSNPNotes(gd)
}

case object SnpVariantInterConverter extends VariantInterpretationConverter {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getSnpVariantInterpretation
}
/**
 * Like its CN counterpart, this stores HTML-version notes through SnpVariantInterConverter.
 */
case object SNP_VARIANT_INTERPRETAION extends SingleLookupStorer(SnpVariantInterConverter){
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeSnpVariantInterpretation(gd)
}

case object SnpAuditConverter extends NotesConverter {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getSnpAuditLogs
}
case object SNP_AUDIT extends SingleLookupStorer(SnpAuditConverter){
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeSNPAuditLogs(gd)
}

case object SnpAberrantConverter extends GenericConverter[java.lang.Double](TblValuedRegionConverter.getDoubleConverter) {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getSnpAberrantCellFractions
}
case object SNP_ABERRANT extends SingleLookupStorer(SnpAberrantConverter){
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeAberrantSnpFractions(gd)
}

case object SnpMosaicConverter extends GenericConverter[java.lang.Integer](TblValuedRegionConverter.getIntConverter) {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getSnpMosaics
}
case object SNP_MOSAIC extends SingleLookupStorer(SnpMosaicConverter){
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeSnpMosaics(gd)
}

case object SnpDeletedCallsConverter extends GenericConverter[java.lang.Integer](TblValuedRegionConverter.getIntConverter) {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getDeletedSnpCalls
}
case object SNP_DELETED_CALLS extends SingleLookupStorer(SnpDeletedCallsConverter){
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeDeletedSNPCalls(gd)
}

case object SnpDeletedNotesConverter extends NotesConverter {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getDeletedSnpNotes
}
case object SNP_DELETED_NOTES extends SingleLookupStorer(SnpDeletedNotesConverter){
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeDeletedSNPNotes(gd)
}

case object SnpDeletedVariantInterConverter extends VariantInterpretationConverter {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getDeletedSnpVariantInterp
}
case object SNP_DELETED_VARIANT_INTERPRETATION extends SingleLookupStorer(SnpDeletedVariantInterConverter){
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeDeletedSNPVariantInterp(gd)
}

case object SnpDeletedAuditConverter extends NotesConverter {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getDeletedSnpAuditLogs
}
case object SNP_DELETED_AUDIT extends SingleLookupStorer(SnpDeletedAuditConverter){
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeDeletedSNPAuditLogs(gd)
}

/**
 * Reads SNP marked events and converts them to integers before storing.
 */
case object SnpMarkedConverter extends BooleanConverter {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getSnpMarkedEvents
}
case object SNP_MARKED extends SingleLookupStorer(SnpMarkedConverter){
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeSnpMarkedEvents(gd)
}

// **** Calls converters
case object CnCallsConverter extends GenericConverter[java.lang.Integer](TblValuedRegionConverter.getIntConverter) {
  /**
   * The calls converters have no single-converter storer. They are shared by the calls storers
   * below, which look them up by these objects.
   */
  override def get(sampleVgs: SampleVGs): ValuedGenome[java.lang.Integer] = sampleVgs.getCalls
}

case object SnpCallsConverter extends GenericConverter[java.lang.Integer](TblValuedRegionConverter.getIntConverter) {
  override def get(sampleVgs: SampleVGs): ValuedGenome[java.lang.Integer] = sampleVgs.getSnpCalls
}

/**
 * Stores CN calls alone and passes organism.autosomeSize through to storeCalls. Being a case
 * class, two instances are equal when their organisms are equal.
 */
case class CN_CALLS_NO_SNP(organism: OrganismInfo) extends SingleLookupStorer(CnCallsConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeCalls(gd, organism.autosomeSize)
}

case class CN_CALLS_WITH_SNP(organism: OrganismInfo) extends PersistStorer {
  /**
   * Builds a new mutable set on each call holding both calls converters, because storeFromMap
   * needs the CN and SNP call tracks together.
   */
  override def converters: util.Set[PersistConverter] = {
    val s = new util.HashSet[PersistConverter]()
    s.add(CnCallsConverter)
    s.add(SnpCallsConverter)
    s
  }
  override def storeFromMap(dnaSampleData: DNASampleData, gdMap: util.Map[PersistConverter, GenomeData]) = {
    val cnGd: GenomeData = gdMap.get(CnCallsConverter)
    val snpGd: GenomeData = gdMap.get(SnpCallsConverter)
    // CN calls are stored first. storePercentAOH then receives the SNP calls and the CN calls
    // together, and both calls use the same autosome size.
    dnaSampleData.storeCalls(cnGd, organism.autosomeSize)
    dnaSampleData.storePercentAOH(snpGd, cnGd, organism.autosomeSize)
  }
}

case class SNP_CALLS(organism: OrganismInfo) extends PersistStorer {
  /**
   * Requires the CN calls as well as the SNP calls, even though only SNP calls are stored, because
   * storeSNPCalls takes both.
   */
  override def converters: util.Set[PersistConverter] = {
    val s = new util.HashSet[PersistConverter]()
    s.add(CnCallsConverter)
    s.add(SnpCallsConverter)
    s
  }
  override def storeFromMap(dnaSampleData: DNASampleData, gdMap: util.Map[PersistConverter, GenomeData]) = {
    val cnGd: GenomeData = gdMap.get(CnCallsConverter)
    val snpGd: GenomeData = gdMap.get(SnpCallsConverter)
    dnaSampleData.storeSNPCalls(snpGd, cnGd, organism.autosomeSize)
  }
}

// *** UPD
case class UPD_DONE(father: String, mother: String) extends PersistStorer {
  /**
   * The set is empty, so no converter has to run for this storer, and storeFromMap never reads
   * gdMap.
   */
  override def converters: JHashSet[PersistConverter] = new JHashSet[PersistConverter]()
  override def storeFromMap(dnaSampleData: DNASampleData, gdMap: util.Map[PersistConverter, GenomeData]) = {
    // Writes both parent values in one updateAttributes call, under DNASampleData.UPD_FATHER and
    // UPD_MOTHER, passing the constructor strings as they are.
    dnaSampleData.updateAttributes(Map(
      DNASampleData.UPD_FATHER -> father,
      DNASampleData.UPD_MOTHER -> mother
    ))
  }
}

// ***** RELEVANT GENES
case object CnRelevantGenesConverter extends GenericConverter[String](TblValuedRegionConverter.getStringConverter) {
  /**
   * Relevant genes are plain strings and take the generic string path, once for CN and once for
   * SNP.
   */
  override def get(sampleVgs: SampleVGs) = sampleVgs.getRelevantGenes
}
case object CN_RELEVANT_GENES extends SingleLookupStorer(CnRelevantGenesConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeCnRelevantGenes(gd)
}
case object SnpRelevantGenesConverter extends GenericConverter[String](TblValuedRegionConverter.getStringConverter) {
  override def get(sampleVgs: SampleVGs) = sampleVgs.getSnpRelevantGenes
}
/**
 * Stores SNP relevant genes through storeSnpRelevantGenes, separate from the CN gene list.
 */
case object SNP_RELEVANT_GENES extends SingleLookupStorer(SnpRelevantGenesConverter) {
  override def store(dnaSampleData: DNASampleData, gd: GenomeData) = dnaSampleData.storeSnpRelevantGenes(gd)
}
