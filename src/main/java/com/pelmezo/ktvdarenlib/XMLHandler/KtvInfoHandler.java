/*
 * Builds a list of Product objects from a store-list response, reusing Product fields for the
 * store's name, images, size text, base path and extra info. It tracks the element name in
 * currentTag and handles text directly in characters. Text fields are appended chunk by chunk
 * because one element's text may arrive in pieces, while numeric fields are parsed from each chunk
 * with Integer.valueOf. A tagGetKtvInfo start tag creates a Product and its end tag adds it to the
 * list.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.Product;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KtvInfoHandler extends DefaultHandler {
  private Product ktv;
  private ArrayList<Product> ktvList = null;
  /**
   * Starts at 0 rather than -1, so a response without a total element reads as zero.
   */
  private int total = 0;
  private String currentTag = "";
  
  public ArrayList<Product> getKtvList() {
    return ktvList;
  }

  public int getTotal() {
    return total;
  }

  @Override
  public void startDocument() throws SAXException {
    ktvList = new ArrayList<Product>();
  }

  @Override
  public void endDocument() throws SAXException {
    super.endDocument();
  }

  @Override
  public void startElement(String namespaceURI, String localName, String qName,
      Attributes attributes) throws SAXException {
    currentTag = localName;
    if (currentTag.equals("tagGetKtvInfo")) {
      ktv = new Product();
    }
  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName) 
      throws SAXException {
    if ("tagGetKtvInfo".equals(localName)) {
      ktvList.add(ktv);
    }
    // Cleared on every end tag so that whitespace after a leaf is not routed to it.
    currentTag = "";
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    String valueStr = new String(ch, start, length);
    
    if (currentTag.equals("total")) {
      // The chunk must be the number alone; Integer.valueOf parses it and the result is unboxed
      // into the int field.
      total = Integer.valueOf(valueStr);
    } else if (currentTag.equals("StoreID")) {
    	ktv.setId(Integer.valueOf(valueStr));
    } else if (currentTag.equals("StoreName")) {
    	// Null becomes empty before appending, so a name split across chunks such as "Star" and
    	// "Light" is stored as "StarLight".
    	String name = ktv.getName();
    	name = name == null ? "" : name;
    	name += valueStr;
    	ktv.setName(name);
    } else if (currentTag.equals("StoreParentID")) {
    	ktv.setSortOrder(Integer.valueOf(valueStr));
    } else if (currentTag.equals("StoreImg")) {
    	String p = ktv.getThumb();
    	p = p == null ? "" : p;
    	p += valueStr;
    	ktv.setThumb(p);
    } else if (currentTag.equals("RecommendImg")) {
      String desc = ktv.getDesc();
      desc = desc == null ? "" : desc;
      desc += valueStr;
      ktv.setDesc(desc);
    } else if (currentTag.equals("ShopFrontImg")) {
       String author = ktv.getAuthor();
       author = author == null ? "" : author;
       author += valueStr;
       ktv.setAuthor(author);
    } else if (currentTag.equals("ShopFrontImgSize")) {
       // The shop-front image size is kept as raw text, not split into numbers.
       String source = ktv.getSource();
       source = source == null ? "" : source;
       source += valueStr;
       ktv.setSource(source);
    } else if (currentTag.equals("PictureBasicPath")) {
	     String remark = ktv.getRemark();
	     remark = remark == null ? "" : remark;
	     remark += valueStr;
	     ktv.setRemark(remark);
	} else if (currentTag.equals("StoreOtherInfo")) {
	     String url = ktv.getUrl();
	     url = url == null ? "" : url;
	     url += valueStr;
	     ktv.setUrl(url);
	} else if (currentTag.equals("RowNum")) {
		// RowNum is stored in the product's count field.
		ktv.setCount(Integer.valueOf(valueStr));
	}
  }
}
