/*
 * Declares a subclass of BaseModel that adds no fields or methods.
 */
package app.ui;

public class BaseTuneModel extends BaseModel {
}
