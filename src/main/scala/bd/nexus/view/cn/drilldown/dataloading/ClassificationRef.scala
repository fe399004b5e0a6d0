package bd.nexus.view.cn.drilldown.dataloading

/**
 * A reference to a classification, known by its label.
 */
case class ClassificationRef(label: String)

object ClassificationRef {
  def classificationRefToLabel(): ClassificationRef => String = _.label
}
