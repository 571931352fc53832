package galrefen;

import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Parameter group (CParameter.type). The groups come from the TYPELIST element of the
 * configuration:
 *
 * <pre>
 * &lt;TYPELIST&gt;
 *   &lt;TYPE Id="0" Name="Basic"/&gt;
 *   &lt;TYPE Id="1" Name="Gyro"/&gt;
 * &lt;/TYPELIST&gt;
 * </pre>
 *
 * The load flag is chosen by the user in CLoadTypeDialog before a parameter file is loaded; it is
 * not saved.
 */
public class CParameterType {

	/**
	 * All groups in TYPELIST order; rows of CLoadTypeListModel.
	 */
	static Vector allTypes = new Vector();

	int id;
	String sName;
	boolean toLoad;

	public CParameterType(int id, String sName) {
		this.id = id;
		this.sName = sName;
		// Every group is ticked until the user unticks it.
		this.toLoad = true;
	}

	public CParameterType(IXMLElement XMLType) {
		// A TYPE without Id gets 0 and so shares the id of group 0; getType then returns whichever
		// of them comes first.
		this(XMLType.getAttribute("Id", 0), XMLType.getAttribute("Name", "NoName"));
	}

	/**
	 * Replaces the list with the TYPE children of typelist.
	 */
	public static void init(IXMLElement typelist) {
		// The list is cleared first, so loading twice does not duplicate groups, and every load
		// flag starts at true again.
		allTypes.clear();
		Vector vTypes = typelist.getChildrenNamed("TYPE");
		for (int i = 0; i < vTypes.size(); i++) {
			allTypes.add(new CParameterType((IXMLElement) vTypes.get(i)));
		}
	}

	/**
	 * @return the group with this id, or null if there is none
	 */
	public static CParameterType getType(int id) {
		// Linear search; if ids repeat, the first group in list order wins.
		for (int i = 0; i < allTypes.size(); i++) {
			CParameterType t = (CParameterType) allTypes.get(i);
			if (t.id == id)
				return t;
		}
		return null;
	}

	/**
	 * @return the TYPELIST element to be saved in the configuration
	 */
	public static IXMLElement getXmlList() {
		IXMLElement XMLTypelist = new XMLElement("TYPELIST");
		for (int i = 0; i < allTypes.size(); i++) {
			CParameterType t = (CParameterType) allTypes.get(i);
			IXMLElement XMLType = new XMLElement("TYPE");
			// Only Id and Name are written; toLoad is not kept.
			XMLType.setAttribute("Id", "" + t.id);
			XMLType.setAttribute("Name", t.sName);
			XMLTypelist.addChild(XMLType);
		}
		return XMLTypelist;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return sName;
	}

	public boolean isToLoad() {
		return toLoad;
	}

	public void setToLoad(boolean toLoad) {
		this.toLoad = toLoad;
	}
}
