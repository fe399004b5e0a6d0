package bd.nexus.view.cn.drilldown.dataloading

import bd.domainentities.core.Note

/**
 * The notes written on one region.
 */
case class Notes(notes: Seq[Note])
