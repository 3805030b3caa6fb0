package com.norroza.online.edu.api.bean.response.net_edu;

/**
 * A column of the online-education home with its category.
 */
public class Column {
    private ColumnDTO columnDTO;

    public ColumnDTO getColumnDTO() {
        return columnDTO;
    }

    public void setColumnDTO(ColumnDTO columnDTO) {
        this.columnDTO = columnDTO;
    }

    public static class ColumnDTO {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
