package legacy.bd.cgh

/**
 * One region of a chromosome carrying a value. The length of a region is end - start.
 */
case class ValuedRegion[T](chromosome: String, start: Long, end: Long, value: T)

/**
 * Valued regions over a genome, kept in the order given.
 */
class ValuedGenome[T](regions: Seq[ValuedRegion[T]] = Seq.empty) {
  def allRegions(): Seq[ValuedRegion[T]] = regions

  /**
   * The same regions with each value mapped by f.
   */
  def transform[U](f: T => U): ValuedGenome[U] = new ValuedGenome(regions.map(r => r.copy(value = f(r.value))))
}
