/*
 * Holds the valued genomes of one sample that the drilldown view edits, one mutable bean property
 * each, in a copy-number group and a SNP group with matching kinds. Every property starts as an
 * empty ValuedGenome, so a reader of one never set gets no regions rather than null, unless null
 * is set explicitly. The value type steers conversion when persisting: Notes carry a versioned
 * text format, Booleans mark events, and Integers carry calls, mosaics and deleted calls.
 */
package bd.nexus.view.cn.drilldown.dataloading

import scala.beans.BeanProperty

import bd.nexus.acmg.AcmgInterpretation
import legacy.bd.cgh.ValuedGenome

/**
 * The valued genomes of a sample as edited in the drilldown view. Each is empty until set.
 */
class SampleVGs {
  @BeanProperty var classifications: ValuedGenome[ClassificationRef] = new ValuedGenome
  @BeanProperty var preclassifications: ValuedGenome[String] = new ValuedGenome
  @BeanProperty var notes: ValuedGenome[Notes] = new ValuedGenome
  @BeanProperty var variantInterpretation: ValuedGenome[Notes] = new ValuedGenome
  @BeanProperty var auditLogs: ValuedGenome[Notes] = new ValuedGenome
  @BeanProperty var acmgScoringValues: ValuedGenome[AcmgInterpretation] = new ValuedGenome
  @BeanProperty var aberrantCellFractions: ValuedGenome[java.lang.Double] = new ValuedGenome
  @BeanProperty var mosaics: ValuedGenome[java.lang.Integer] = new ValuedGenome
  @BeanProperty var confidenceScores: ValuedGenome[java.lang.Double] = new ValuedGenome
  @BeanProperty var cnVcfFilterTags: ValuedGenome[String] = new ValuedGenome
  @BeanProperty var deletedCalls: ValuedGenome[java.lang.Integer] = new ValuedGenome
  @BeanProperty var deletedNotes: ValuedGenome[Notes] = new ValuedGenome
  @BeanProperty var deletedVariantInterp: ValuedGenome[Notes] = new ValuedGenome
  @BeanProperty var deletedAuditLogs: ValuedGenome[Notes] = new ValuedGenome
  /**
   * Persisted as 1 for true and 0 for false, as the marked-events test shows.
   */
  @BeanProperty var markedEvents: ValuedGenome[java.lang.Boolean] = new ValuedGenome
  /**
   * When persisted, calls yields PERCENT_CHANGED, and snpCalls yields PERCENT_AOH after dropping
   * the rows these calls overlap.
   */
  @BeanProperty var calls: ValuedGenome[java.lang.Integer] = new ValuedGenome
  @BeanProperty var relevantGenes: ValuedGenome[String] = new ValuedGenome

  @BeanProperty var snpClassifications: ValuedGenome[ClassificationRef] = new ValuedGenome
  @BeanProperty var snpPreclassifications: ValuedGenome[String] = new ValuedGenome
  @BeanProperty var snpNotes: ValuedGenome[Notes] = new ValuedGenome
  @BeanProperty var snpVariantInterpretation: ValuedGenome[Notes] = new ValuedGenome
  @BeanProperty var snpAuditLogs: ValuedGenome[Notes] = new ValuedGenome
  @BeanProperty var snpAberrantCellFractions: ValuedGenome[java.lang.Double] = new ValuedGenome
  @BeanProperty var snpMosaics: ValuedGenome[java.lang.Integer] = new ValuedGenome
  @BeanProperty var deletedSnpCalls: ValuedGenome[java.lang.Integer] = new ValuedGenome
  @BeanProperty var deletedSnpNotes: ValuedGenome[Notes] = new ValuedGenome
  @BeanProperty var deletedSnpVariantInterp: ValuedGenome[Notes] = new ValuedGenome
  @BeanProperty var deletedSnpAuditLogs: ValuedGenome[Notes] = new ValuedGenome
  @BeanProperty var snpMarkedEvents: ValuedGenome[java.lang.Boolean] = new ValuedGenome
  @BeanProperty var snpCalls: ValuedGenome[java.lang.Integer] = new ValuedGenome
  @BeanProperty var snpRelevantGenes: ValuedGenome[String] = new ValuedGenome
}
