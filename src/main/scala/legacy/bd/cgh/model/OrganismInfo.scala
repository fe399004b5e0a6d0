package legacy.bd.cgh.model

/**
 * An organism, with the total length of its autosomes.
 */
case class OrganismInfo(name: String, autosomeSize: Long)
