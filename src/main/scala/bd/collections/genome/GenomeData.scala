package bd.collections.genome

/**
 * One row of a genome table: a region and its cells.
 */
case class GenomeRow(chromosome: String, start: Long, end: Long, cells: Seq[String])

/**
 * A genome table, as persisted onto a sample.
 */
case class GenomeData(rows: Seq[GenomeRow])
