package onix.ep.orderimportservice.entities;

/**
 * Supplies the DocumentArticles list tag, the DocumentArticle item tag matching
 * DocumentArticleItem.getTagName, and a new DocumentArticleItem for each entry.
 */
public class DocumentArticles extends XmlArrayListBase<DocumentArticleItem>
{
    @Override
    protected String getTagName()
    {
        return "DocumentArticles";
    }

    @Override
    protected String getItemTagName()
    {
        return "DocumentArticle";
    }

    @Override
    protected DocumentArticleItem createItem()
    {
        return new DocumentArticleItem();
    }
}
