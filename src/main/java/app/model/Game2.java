/*
 * Holds one named game with its host, time, id, code and tables, kept both as a list and as an
 * index by category. setTables replaces the list, while the index is built from it by indexTables
 * or added to by putTable; getTable and getTableValues read only the index. getScore sums the
 * table positions once and caches the total.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Game2 implements Serializable {

	protected String name;
	protected long time;
	protected Player host;
	protected Map<Category, Table> tablesByCategory = new HashMap<>();
	protected List<Table> tables = new ArrayList<>();

	protected Long id;
	protected Integer code;


    /**
     * A later table with the same category replaces an earlier one in the index, while the list
     * keeps both.
     */
    public void indexTables() {
        for (Table table : tables) {
            tablesByCategory.put(table.getCategory(), table);
        }
    }

	/**
	 * -1 means not computed yet; once set, getScore returns it even if the tables change
	 * afterwards.
	 */
	protected int cachedScore = -1;

	public int getScore() {
		if (cachedScore >= 0) {
			return cachedScore;
		}
		cachedScore = 0;
		for (Table table : tables) {
			cachedScore += table.getPosition();
		}
		return cachedScore;
	}

	public Long getId() {
		return id;
	}

	public Player getHost() {
		return host;
	}

	public Integer getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}


	public Table getTable(Category key) {
		return tablesByCategory.get(key);
	}

	public List<Table> getTables() {
		return tables;
	}

	public Collection<Table> getTableValues() {
		return tablesByCategory.values();
	}

	public void putTable(Category key, Table value) {
		tablesByCategory.put(key, value);
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setHost(Player host) {
		this.host = host;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTables(List<Table> tables) {
        this.tables = tables;
    }
}
