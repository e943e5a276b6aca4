package br.com.sylabex.components.i32;

/**
 * Links a field's order position to its custom-data descriptor and its extended data offset.
 */
public class FieldExMap {
	short fieldPosition; // order position
	short fieldDataId; // link to descriptor for custom data
	int fieldDescOffset; // offset of I32FieldEx data

}
