package adapter;

/**
 * Translates between positions in a data list and positions in an adapter that puts extra rows
 * (headers, ads) among the data rows.
 */
public interface PositionMapper {

    int toAdapterPosition(int dataPosition);

    int toDataPosition(int adapterPosition);
}
