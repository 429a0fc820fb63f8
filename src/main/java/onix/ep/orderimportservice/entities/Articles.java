/*
 * Binds the generic XML list base to articles: outer tag "Articles", item tag "Article", and a new
 * ArticleItem for each item.
 */
package onix.ep.orderimportservice.entities;

public class Articles extends XmlArrayListBase<ArticleItem> {
	@Override
	protected String getTagName() {
		return ("Articles");
	}

	@Override
	protected String getItemTagName() {
		return ("Article");
	}

	@Override
	protected ArticleItem createItem() {
		return (new ArticleItem());
	}
}
