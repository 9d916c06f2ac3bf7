// Stand-in for the RSS converter library (not served here): the Retrofit converter factory that
// reads an RSS 2.0 response body into a feed (n.a.a.b) of articles (n.a.a.c). An article's picture
// is the url of its enclosure, media:content or media:thumbnail element.
package n.a.a;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class a extends Converter.Factory {

    public static a create() {
        return new a();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != b.class) {
            return null;
        }
        return body -> {
            try (InputStream in = body.byteStream()) {
                return parse(in);
            }
        };
    }

    static b parse(InputStream in) throws IOException {
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("Not an RSS feed", e);
        }
        List<c> articles = new ArrayList<>();
        NodeList items = document.getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            String title = null;
            String link = null;
            String image = null;
            for (Node node = items.item(i).getFirstChild(); node != null; node = node.getNextSibling()) {
                if (!(node instanceof Element)) continue;
                Element element = (Element) node;
                switch (element.getTagName()) {
                    case "title":
                        title = element.getTextContent().trim();
                        break;
                    case "link":
                        link = element.getTextContent().trim();
                        break;
                    case "enclosure":
                    case "media:content":
                    case "media:thumbnail":
                        if (image == null && element.hasAttribute("url")) {
                            image = element.getAttribute("url");
                        }
                        break;
                    default:
                        break;
                }
            }
            articles.add(new c(title, link, image));
        }
        return new b(articles);
    }
}
